/*
 * Gives every ad test a fresh game. Before each test it nulls the static instance field of
 * NativeBig, NativeMore, MARSDK and MimoAdSDK by reflection and builds a new Activity. It also
 * records each MARSDK result and each MimoAdSDK ad event as a short string in events. Subclasses
 * serve ads with serve, run posted work with idle, find views by resource name with view, and wait
 * for AQuery image loads with awaitImage and assertFallback.
 */
package com.torlavio.sdk.ad.mimo.nv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.ad.mimo.MimoAdSDK;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A game's side: an Activity handed to MARSDK and listeners that record every event.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /** Nothing listens on port 1, so images from here fail to load. */
    static final String DEAD_URL = "http://127.0.0.1:1/none.png";

    /**
     * Holds strings such as loaded6, failed6:204 or result101:0 in the order the callbacks fire,
     * so tests can compare whole lists.
     */
    final List<String> events = new ArrayList<>();
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // Without this reset, a singleton would keep the previous test's Activity, listeners and
        // views; each of these classes needs a static field named instance.
        for (Class<?> c : new Class<?>[]{NativeBig.class, NativeMore.class, MARSDK.class, MimoAdSDK.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MARSDK.getInstance().init(activity);
        MARSDK.getInstance().setResultListener((code, msg) -> events.add("result" + code + ":" + msg));
        MimoAdSDK.getInstance().setListener(new MimoAdSDK.AdListener() {
            public void onLoaded(int adType) { events.add("loaded" + adType); }
            // Only the error code is kept, not the message, so assertions do not depend on the
            // error text.
            public void onFailed(int adType, int code, String msg) { events.add("failed" + adType + ":" + code); }
            public void onShow(int adType) { events.add("show" + adType); }
            public void onClicked(int adType) { events.add("clicked" + adType); }
            public void onClosed(int adType) { events.add("closed" + adType); }
        });
    }

    static void serve(String positionId, String imageUrl) {
        // A null url gives an ad with no icon, no image list and no logo, for tests that ignore
        // images; otherwise one image serves as both icon and big image, and the logo url is the
        // image url with ?logo appended.
        MMAdImage image = imageUrl == null ? null : new MMAdImage(imageUrl);
        MMAdFeed.serve(positionId, new MMFeedAd(1, "Title", "Desc", image,
                imageUrl == null ? null : Collections.singletonList(image), imageUrl == null ? null : imageUrl + "?logo"));
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Resolves the id by name at run time; a name with no matching id gives 0, and then
     * findViewById returns null.
     */
    View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Waits for AQuery's background load to set the image. */
    ImageView awaitImage(String name) throws InterruptedException {
        ImageView image = (ImageView) view(name);
        // Polls up to 500 times at 20 ms each, about 10 seconds, idling the looper every time so
        // AQuery's main-thread callback can set the drawable.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(name, image.getDrawable());
        return image;
    }

    void assertFallback(String name, String mipmap) throws InterruptedException {
        // Passes when the drawable was created from the named mipmap, which is how a failed
        // DEAD_URL load shows its fallback.
        assertEquals(activity.getResources().getIdentifier(mipmap, "mipmap", activity.getPackageName()),
                shadowOf(awaitImage(name).getDrawable()).getCreatedFromResId());
    }
}
