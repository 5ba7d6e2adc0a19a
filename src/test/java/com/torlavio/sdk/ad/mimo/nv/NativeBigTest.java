/*
 * Checks NativeBig, the paster ad of type 6, through the events the game's listeners record. The
 * tests cover trying ids in order after load errors, ignoring a second load while one is pending,
 * and showing, clicking and closing the paster. They also check that the shown report arrives only
 * once, after a layout pass. Each test first serves ads for chosen position ids, because the feed
 * answers a load only with the ads served for that id.
 */
package com.torlavio.sdk.ad.mimo.nv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.torlavio.sdk.ad.mimo.MimoAdSDK;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class NativeBigTest extends AdTestBase {

    @Test
    public void loadTriesNextIdAndShowsAdImages() throws Exception {
        serve("big", DEAD_URL);
        NativeBig.getInstance().initNative(activity, "none;big");
        // The paster view is added hidden at init, before any load answers.
        assertEquals(View.GONE, view("mar_paster_layout").getVisibility());
        idle();
        // none has no served ad and fails with 204, then big loads; one idle runs both posted
        // answers.
        assertEquals(Arrays.asList("failed6:204", "loaded6"), events);
        assertTrue(NativeBig.getInstance().getNativeFlag());
        // DEAD_URL never loads, so both images show their fallback mipmaps.
        assertFallback("mar_paster_img", "ic_launcher");
        assertFallback("mar_paster_logo", "mar_paster_logo");
    }

    @Test
    public void loadIsRefusedWhileInFlightAndWrapsAfterLastId() {
        serve("big", null);
        NativeBig.getInstance().initNative(activity, "none;big");
        // This call comes while the init load is still pending, so it adds no events.
        NativeBig.getInstance().loadNativeGg("none;big");
        idle();
        // After big has loaded, the next load starts over at none, which gives a second failed and
        // loaded pair.
        NativeBig.getInstance().loadNativeGg("none;big");
        idle();
        assertEquals(Arrays.asList("failed6:204", "loaded6", "failed6:204", "loaded6"), events);
    }

    @Test
    public void loadBeforeInitUsesMarsdkActivityAndEmptyIdsDoNothing() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An empty id string starts no load and adds no view.
        NativeBig.getInstance().initNative(activity, "");
        idle();
        assertEquals(0, content.getChildCount());
        assertTrue(events.isEmpty());

        serve("big", null);
        // Loading without initNative still attaches the paster to the Activity passed to MARSDK in
        // setUp.
        NativeBig.getInstance().loadNativeGg("big");
        idle();
        assertEquals(1, content.getChildCount());
        assertEquals(Collections.singletonList("loaded6"), events);
    }

    @Test
    public void showReportsShownOnceAndClicks() {
        serve("big", null);
        NativeBig.getInstance().initNative(activity, "big");
        idle();
        NativeBig.getInstance().showNativeAd();
        assertEquals(View.VISIBLE, view("mar_paster_layout").getVisibility());
        assertTrue(((AnimationDrawable) view("mar_paster_streamer").getBackground()).isRunning());
        idle();
        // show6 needs a global layout pass while the container is shown, which is what the ad's
        // registered layout listener waits for.
        view("mar_paster_layout").requestLayout();
        idle();
        view("mar_paster_btn").performClick();
        assertEquals(Arrays.asList("loaded6", "show6", "clicked6"), events);
    }

    @Test
    public void closeClearsPasterHidesAndLoadsNext() {
        serve("big", null);
        NativeBig.getInstance().initNative(activity, "big");
        idle();
        MimoAdSDK.getInstance().setShowPaster(true);
        MimoAdSDK.getInstance().showBannerOrPaster();
        // The close button is clicked right after show and before any layout pass, so no show6 is
        // ever reported.
        view("mar_paster_close").performClick();
        assertEquals(View.GONE, view("mar_paster_layout").getVisibility());
        idle();
        // Closing cleared showPaster, so this call leaves the paster hidden.
        MimoAdSDK.getInstance().showBannerOrPaster();
        assertEquals(View.GONE, view("mar_paster_layout").getVisibility());
        // closed6 comes from the click, then the reload started by the close answers with loaded6.
        assertEquals(Arrays.asList("loaded6", "closed6", "loaded6"), events);
        assertFalse(events.contains("show6"));
    }

    @Test
    public void emptyAnswerIsNotLoadedAndTriesNextId() {
        // An empty answer counts as no ad: it gives neither loaded6 nor a failed event, and the
        // next id is tried.
        MMAdFeed.serve("empty");
        serve("big", null);
        NativeBig.getInstance().initNative(activity, "empty;big");
        idle();
        assertEquals(Collections.singletonList("loaded6"), events);
    }

    @Test
    public void reloadAfterHideBeforeLayoutReportsShownOnce() {
        serve("big", null);
        NativeBig.getInstance().initNative(activity, "big");
        idle();
        NativeBig.getInstance().showNativeAd();
        // Hiding before any layout pass reports closed6 and reloads; the next show must still
        // report show6 exactly once.
        NativeBig.getInstance().hideNativeAd();
        idle();
        NativeBig.getInstance().showNativeAd();
        idle();
        view("mar_paster_layout").requestLayout();
        idle();
        assertEquals(Arrays.asList("loaded6", "closed6", "loaded6", "show6"), events);
    }

    @Test
    public void checkBigNativeShowsNoAdToast() {
        // With no ad loaded, the check shows the toast text asserted below.
        NativeBig.getInstance().checkBigNative();
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());
    }
}
