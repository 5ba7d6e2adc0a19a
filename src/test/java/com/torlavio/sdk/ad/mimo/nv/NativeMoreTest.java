/*
 * Checks NativeMore, the ad of type 7, through the recorded events. The tests cover loading across
 * ids and filling its title, text and three images. They also cover hiding the paster while the
 * more ad shows and bringing it back on close, reporting result 101 and reloading on close, and
 * the helpers getRadomClose and setViewWidthOrHeight. loadBoth first puts a loaded paster on
 * screen, so tests can see how the two ads affect each other.
 */
package com.torlavio.sdk.ad.mimo.nv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torlavio.sdk.ad.mimo.MimoAdSDK;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

public class NativeMoreTest extends AdTestBase {

    @Test
    public void loadTriesNextIdAndFillsViews() throws Exception {
        // The big image comes from a local server: the 24x12 logo mipmap, not the 48x48 fallback.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/mar_paster_logo.png"));
        // Port 0 lets the system pick a free port, which is read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is answered with the same PNG bytes.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/big.png";
            // Icon and logo point at the dead address and show their fallbacks, while the first
            // entry of the image list comes from the local server.
            MMAdFeed.serve("more", new MMFeedAd(1, "Title", "Desc", new MMAdImage(DEAD_URL),
                    Collections.singletonList(new MMAdImage(url)), DEAD_URL + "?logo"));
            NativeMore.getInstance().initNative(activity, "none;more");
            assertEquals(View.GONE, view("mar_inters_layout").getVisibility());
            idle();
            assertEquals(Arrays.asList("failed7:204", "loaded7"), events);
            assertTrue(NativeMore.getInstance().getNativeFlag());
            assertEquals("Title", ((TextView) view("mar_inters_title")).getText().toString());
            assertEquals("Desc", ((TextView) view("mar_inters_desc")).getText().toString());
            assertFallback("mar_inters_icon_img", "ic_launcher");
            assertFallback("mar_inters_ad_logo", "mar_paster_logo");
            assertEquals(24, ((BitmapDrawable) awaitImage("mar_inters_big_img").getDrawable()).getBitmap().getWidth());
        } finally {
            // stop(0) shuts the server down at once, and the finally block runs it even when an
            // assertion fails.
            server.stop(0);
        }
    }

    /** The paster is loaded and on screen, and the more ad is loaded. */
    private void loadBoth() {
        // Null urls give ads without images, so no image loads run.
        serve("big", null);
        serve("more", null);
        NativeBig.getInstance().initNative(activity, "big");
        NativeMore.getInstance().initNative(activity, "more");
        idle();
        MimoAdSDK.getInstance().setShowPaster(true);
        MimoAdSDK.getInstance().showBannerOrPaster();
        idle();
    }

    @Test
    public void showHidesPasterReportsShownOnceAndClickHides() {
        loadBoth();
        // Drops the load and show events from loadBoth, so only this test's events are counted.
        events.clear();
        NativeMore.getInstance().showNativeAd();
        assertEquals(View.VISIBLE, view("mar_inters_layout").getVisibility());
        // Showing the more ad hides the paster, which reports closed6.
        assertEquals(View.GONE, view("mar_paster_layout").getVisibility());
        assertTrue(((AnimationDrawable) view("mar_inters_btn_bg").getBackground()).isRunning());
        idle();
        view("mar_inters_layout").requestLayout();
        idle();
        // Requires show7 exactly once after the layout pass.
        assertEquals(1, Collections.frequency(events, "show7"));
        assertTrue(events.contains("closed6"));
        view("mar_inters_click_btn").performClick();
        // A click on the action button reports clicked7 and also hides the ad.
        assertEquals(View.GONE, view("mar_inters_layout").getVisibility());
        assertEquals("clicked7", events.get(events.size() - 1));
    }

    @Test
    public void closeReportsResultReloadsAndBringsPasterBack() {
        loadBoth();
        NativeMore.getInstance().showNativeAd();
        idle();
        events.clear();
        // Closing reports result code 101 with message 0 before closed7. It also hides the ad,
        // brings the paster back and clears the loaded flag until the posted reload answers.
        view("mar_inters_close").performClick();
        assertEquals(View.GONE, view("mar_inters_layout").getVisibility());
        assertEquals(View.VISIBLE, view("mar_paster_layout").getVisibility());
        assertFalse(NativeMore.getInstance().getNativeFlag());
        assertEquals(Arrays.asList("result101:0", "closed7"), events);
        idle();
        assertTrue(events.contains("loaded7"));
        assertTrue(NativeMore.getInstance().getNativeFlag());
    }

    @Test
    public void emptyAnswerIsNotLoaded() {
        // Serving no ads gives an empty answer, which produces neither an error event nor a loaded
        // event.
        MMAdFeed.serve("more");
        NativeMore.getInstance().initNative(activity, "more");
        idle();
        assertTrue(events.isEmpty());
        assertFalse(NativeMore.getInstance().getNativeFlag());
    }

    @Test
    public void reloadAfterHideBeforeLayoutReportsShownOnce() {
        serve("more", null);
        NativeMore.getInstance().initNative(activity, "more");
        idle();
        NativeMore.getInstance().showNativeAd();
        // Hides before any layout pass; the later show must still give show7 once.
        NativeMore.getInstance().hideNativeAd();
        idle();
        NativeMore.getInstance().showNativeAd();
        idle();
        view("mar_inters_layout").requestLayout();
        idle();
        assertEquals(1, Collections.frequency(events, "show7"));
    }

    @Test
    public void radomCloseStaysBelowHundred() {
        // 500 draws check that every value falls in 0 to 99.
        for (int i = 0; i < 500; i++) {
            int n = NativeMore.getInstance().getRadomClose();
            assertTrue(n >= 0 && n < 100);
        }
    }

    @Test
    public void setViewWidthOrHeightRoundsDpToNearestPixel() {
        // At density 2.75, 10 dp is 27.5 px, which rounds to 28, and 3 dp is 8.25 px, which rounds
        // to 8.
        activity.getResources().getDisplayMetrics().density = 2.75f;
        View v = new View(activity);
        v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        // Width 10 dp and height 3 dp; the layout params must already exist, since the asserts
        // read them back.
        NativeMore.getInstance().setViewWidthOrHeight(v, 10, 3);
        assertEquals(28, v.getLayoutParams().width);
        assertEquals(8, v.getLayoutParams().height);
    }
}
