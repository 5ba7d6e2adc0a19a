package com.torlavio.sdk.ad.mimo;

import android.app.Activity;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.torlavio.sdk.ad.mimo.nv.NativeBig;

/**
 * Lazily created singleton for the Xiaomi ads: the game's ad listener, image loading and the
 * paster's place on screen. Ad types: 6 is NativeBig (the paster), 7 is NativeMore.
 */
public class MimoAdSDK {

    public interface AdListener {
        void onLoaded(int adType);

        void onFailed(int adType, int code, String msg);

        void onShow(int adType);

        void onClicked(int adType);

        void onClosed(int adType);
    }

    private static MimoAdSDK instance = null;

    private AdListener listener;
    // Whether the game wants the paster on screen; closing the paster clears it.
    private boolean showPaster = false;

    private MimoAdSDK() {
    }

    public static MimoAdSDK getInstance() {
        if (instance == null) {
            instance = new MimoAdSDK();
        }
        return instance;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    /**
     * Loads the url into the view; the fallback image shows when loading fails.
     */
    public void loadImage(Activity activity, String url, ImageView view, int fallbackResId) {
        // A new AQuery on each call; both caches are off, so each call fetches the url again, and
        // 0 keeps the image's full width.
        new AQuery(activity).id(view).image(url, false, false, 0, fallbackResId);
    }

    public void setShowPaster(boolean showPaster) {
        this.showPaster = showPaster;
    }

    /**
     * Does nothing until setShowPaster(true); closing the paster clears the flag, so later calls
     * show nothing until it is set again.
     */
    public void showBannerOrPaster() {
        if (showPaster) {
            NativeBig.getInstance().showNativeAd();
        }
    }

    /**
     * Uses the same flag as showBannerOrPaster: with it clear, the paster is left as it is.
     */
    public void hideBannerOrPaster() {
        if (showPaster) {
            NativeBig.getInstance().hideNativeAd();
        }
    }

    /**
     * Called as the paster shows; this module holds no banner or native banner to hide.
     */
    public void hideBannerOrNaitveBanner() {
    }
}
