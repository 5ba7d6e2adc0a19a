/*
 * Runs the paster and more-ad flows once under Robolectric, acting as a game would, and prints
 * each listener callback instead of asserting it. It routes the MARSDK and MimoAdSDK listeners to
 * System.out and serves an ad only for pos-b. It then loads, shows, clicks and closes the paster,
 * and loads, shows and clicks the more ad. Each step is followed by idling the main looper,
 * because load answers and ad events arrive through work posted to the main thread.
 */
package com.torlavio.sdk;

import android.app.Activity;

import com.torlavio.sdk.ad.mimo.MimoAdSDK;
import com.torlavio.sdk.ad.mimo.nv.NativeBig;
import com.torlavio.sdk.ad.mimo.nv.NativeMore;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game's part under Robolectric and prints every event: mvn test -Dtest=NativeAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdExample {

    private Activity activity;

    private void click(String id) {
        // The view id is looked up by name at run time; idling afterwards runs any work the click
        // posted before the next step starts.
        activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void run() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MARSDK.getInstance().init(activity);
        MARSDK.getInstance().setResultListener((code, msg) -> System.out.println("result " + code + " " + msg));
        MimoAdSDK.getInstance().setListener(new MimoAdSDK.AdListener() {
            public void onLoaded(int adType) { System.out.println("loaded " + adType); }
            public void onFailed(int adType, int code, String msg) { System.out.println("failed " + adType + ": " + code + " " + msg); }
            public void onShow(int adType) { System.out.println("show " + adType); }
            public void onClicked(int adType) { System.out.println("clicked " + adType); }
            public void onClosed(int adType) { System.out.println("closed " + adType); }
        });
        // The ad network has an ad for the second position id only.
        MMAdFeed.serve("pos-b", new MMFeedAd(1, "A game", "Play it now", null, null, null));

        System.out.println("-- paster");
        // pos-a has no served ad, so the load fails there with code 204 and moves on to pos-b,
        // which prints failed 6 before loaded 6.
        NativeBig.getInstance().initNative(activity, "pos-a;pos-b");
        ShadowLooper.idleMainLooper();
        // showBannerOrPaster does nothing unless this flag is set first.
        MimoAdSDK.getInstance().setShowPaster(true);
        MimoAdSDK.getInstance().showBannerOrPaster();
        ShadowLooper.idleMainLooper();
        click("mar_paster_btn");
        click("mar_paster_close");

        System.out.println("-- more");
        // The same ids are used, so pos-a fails again before pos-b answers with the more ad.
        NativeMore.getInstance().initNative(activity, "pos-a;pos-b");
        ShadowLooper.idleMainLooper();
        NativeMore.getInstance().showNativeAd();
        ShadowLooper.idleMainLooper();
        click("mar_inters_click_btn");
    }
}
