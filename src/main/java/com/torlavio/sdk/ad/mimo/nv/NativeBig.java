/*
 * Loads one large native feed ad through the Xiaomi mediation feed API and shows it in a
 * full-width overlay that is added on top of the activity's content. One shared instance holds the
 * activity, the inflated overlay, the placement IDs split from a semicolon-separated string, and
 * the index of the next ID to try. initNative inflates the layout and starts the first load.
 * loadNativeGg builds a fresh MMAdFeed on the main thread, and its listener either stores and
 * renders the first ad or moves on to the next ID. showNativeAd reveals the overlay, hideNativeAd
 * hides it and may reload, and events reach the MimoAdSDK listener with type 6.
 */
package com.torlavio.sdk.ad.mimo.nv;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.ad.mimo.MimoAdSDK;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.ResourceHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class NativeBig {

    /**
     * Created on the first getInstance call and reused afterwards, so all callers share the same
     * view, IDs and load state.
     */
    private static NativeBig instance = null;

    private Activity mActivity;

    private String nativeBigPosIDs;

    private View nativeBigView;
    private ViewGroup nativeContentView;

    private AQuery mAQuery;

    /**
     * Position in nativeIds of the ID the next load will use; each load result advances it, and
     * loadNativeGg resets it to 0 once it passes the end.
     */
    private int nativeIdsIndex = 0;
    private String[] nativeIds;
    /**
     * True only after a load returns at least one ad, until showNativeAd or the next load result
     * clears it; hideNativeAd reloads while it is false.
     */
    private boolean loadIsReady = false;
    /**
     * Blocks overlapping loads; it is cleared by a load result through cancleCountDownTimer or by
     * the timeout timer's onFinish.
     */
    private boolean isLoading = false;
    private MyCount myCount;

    private MMAdFeed mmAdFeed;
    private MMFeedAd mmAdFeedData;
    private Button btn_native_big_click;
    private List<View> adClickViewList;
    private MMAdConfig adConfig;
    private View install_btn;


    private NativeBig() {
    }

    public static NativeBig getInstance() {
        if (instance == null) {
            instance = new NativeBig();
        }
        return instance;
    }

    /**
     * 初始化原生大图广告
     *
     * @param activity   activity
     * @param nativeId id
     */
    public void initNative(Activity activity, String nativeId) {
        if (activity == null
                || TextUtils.isEmpty(nativeId)) {
            Log.e("MARSDK", "xiaomi native big param is empty");
            return;
        }

        mActivity = activity;
        nativeBigPosIDs = nativeId;
        // For example "a;b" gives two IDs tried in order; String.split drops trailing empty
        // entries, so "a;b;" also gives two.
        nativeIds = nativeBigPosIDs.split(";");
        mAQuery = new AQuery(mActivity);

        //加载超时计时
        myCount = new MyCount(10 * 1000, 1000);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // The layout is found by name at runtime from the host package's resources rather than
        // through a compiled R reference.
        nativeBigView = inflater.inflate(mActivity.getResources().getIdentifier("activity_big_native", "layout", mActivity.getPackageName()), null);
        mActivity.addContentView(nativeBigView, lp);
        nativeContentView = nativeBigView.findViewById(mActivity.getResources().getIdentifier("mar_paster_layout", "id", mActivity.getPackageName()));
        // Looked up across the whole activity rather than inside nativeBigView, then kept as the
        // only entry of the click-view list passed to registerView.
        btn_native_big_click = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_btn", "id", mActivity.getPackageName()));
        adClickViewList = new ArrayList<>();
        adClickViewList.add(btn_native_big_click);

        // Requests exactly one ad with a 240 by 240 image size.
        adConfig = new MMAdConfig();
        adConfig.imageWidth = 240;
        adConfig.imageHeight = 240;
        adConfig.adCount = 1;
        // The view already exists at this point, so loadNativeGg skips its initialise branch; the
        // overlay is then hidden so the ad loads unseen until showNativeAd.
        loadNativeGg(nativeBigPosIDs);
        nativeBigView.setVisibility(View.GONE);

        Log.d("MARSDK", "xiaomi native big init");
    }

    /**
     * 请求广告
     */
    public void loadNativeGg(String nativeId) {
        if (nativeBigView == null) {
            // With no overlay yet, it initialises from the MARSDK context, and initNative itself
            // calls back into this method to start the load.
            initNative(MARSDK.getInstance().getContext(), nativeId);
            return;
        }

        if (mActivity == null
                || adConfig == null) {
            return;
        }

        if (nativeIds == null
                || nativeIds.length <= 0) {
            Log.e("MARSDK", "xiaomi load nativebig param is empty");
            return;
        }

        // Wraps the index, e.g. with IDs [a,b] after both are tried the index is 2 and goes back
        // to 0, so a later load starts at a.
        if (nativeIdsIndex >= nativeIds.length) {
            Log.e("MARSDK", "xiaomi load nativebig param index max");
            nativeIdsIndex = 0;
        }

        // Checked after the wrap, so the index can be reset even while a load is still pending.
        if (isLoading) {
            Log.e("MARSDK", "xiaomi native big isloading");
            return;
        }
        isLoading = true;
        if (myCount != null) {
            myCount.start();
        }
        Log.e("MARSDK", "xiaomi native big idLength：" + nativeIds.length + " index：" + nativeIdsIndex);
        // The previous feed is destroyed before a new one is built, keeping one live MMAdFeed;
        // nativeIdsIndex is read when the runnable runs, not when it is posted.
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 创建mmAdFeed实例
                if (mmAdFeed != null) {
                    mmAdFeed.onDestroy();
                }
                mmAdFeed = new MMAdFeed(mActivity, nativeIds[nativeIdsIndex]);
                mmAdFeed.onCreate();
                // 拉取广告
                mmAdFeed.load(adConfig, feedAdListener);
            }
        });
    }

    // 广告加载监听器
    private MMAdFeed.FeedAdListener feedAdListener = new MMAdFeed.FeedAdListener() {

        @Override
        public void onFeedAdLoaded(List<MMFeedAd> list) {
            Log.e("MARSDK", "load native big feed success");
            // Clears isLoading before any retry below, otherwise the retry would be refused by the
            // isLoading check.
            cancleCountDownTimer();
            loadIsReady = false;
            // Advances even on success, so with IDs [a,b] a success on a makes the next load use
            // b.
            nativeIdsIndex++;
            if (null != list && list.size() > 0) {
                Log.e("MARSDK", "load native big feed success  1");
                loadIsReady = true;
                if (mmAdFeedData != null) {
                    mmAdFeedData.destroy();
                }
                // Only the first ad is kept; the one it replaces is destroyed first.
                mmAdFeedData = list.get(0);
                canvasView();
            } else {
                // An empty list retries with the next ID only while IDs remain; no onLoaded is
                // sent in this case.
                if (nativeIds != null && nativeIdsIndex < nativeIds.length) {
                    loadNativeGg(nativeBigPosIDs);
                }
            }
            if (loadIsReady && MimoAdSDK.getInstance().getListener() != null) {
                MimoAdSDK.getInstance().getListener().onLoaded(6);
            }
        }

        @Override
        public void onFeedAdLoadError(MMAdError mmAdError) {
            cancleCountDownTimer();
            loadIsReady = false;
            Log.e("MARSDK", "load native big feed error code：" + mmAdError.errorCode + " msg：" + mmAdError.errorMessage);
            nativeIdsIndex++;
            // Tries the next ID if one remains; onFailed is still reported for every failed ID,
            // including those followed by a retry.
            if (nativeIds != null && nativeIdsIndex < nativeIds.length) {
                loadNativeGg(nativeBigPosIDs);
            }
            if (MimoAdSDK.getInstance().getListener() != null) {
                MimoAdSDK.getInstance().getListener().onFailed(6,mmAdError.errorCode,mmAdError.errorMessage);
            }
        }
    };


    /**
     * 渲染广告视图
     */
    public void canvasView() {

        // Needs a loaded ad and an initialised activity; otherwise nothing is rendered or
        // registered.
        if (mmAdFeedData == null
                || mActivity == null
                || mAQuery == null) {
            return;
        }

        Log.d("MARSDK", "xiaomi native big canvas：" + mmAdFeedData.getAdType() + " " + mmAdFeedData.getDescription());

        //icon
        if (mmAdFeedData.getIcon() != null
                && !TextUtils.isEmpty(mmAdFeedData.getIcon().mImageUrl)) {
            MimoAdSDK.getInstance().loadImage(mActivity, mmAdFeedData.getIcon().mImageUrl, mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_img", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity,"R.mipmap.ic_launcher"));
        }

        if (mmAdFeedData.getImageList() != null
                && mmAdFeedData.getImageList().size() > 0
                && mmAdFeedData.getImageList().get(0) != null
                && !TextUtils.isEmpty(mmAdFeedData.getImageList().get(0).mImageUrl)) {
            // Both the icon and the first image target the same mar_paster_img view, with the
            // large image requested after the icon.
            MimoAdSDK.getInstance().loadImage(mActivity, mmAdFeedData.getImageList().get(0).mImageUrl, mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_img", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity,"R.mipmap.ic_launcher"));
        }

        //logo
        if (mmAdFeedData.getAdLogo() != null) {
            MimoAdSDK.getInstance().loadImage(mActivity, mmAdFeedData.getAdLogo(), mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_logo", "id", mActivity.getPackageName())), ResourceHelper.getResource(mActivity,"R.mipmap.mar_paster_logo"));
        }

        //按钮与关闭
        install_btn = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_btn", "id", mActivity.getPackageName()));
        install_btn.setClickable(false);
        // Closing turns the paster flag off and asks MimoAdSDK to show a banner or paster before
        // hideNativeAd hides the overlay and possibly reloads.
        mAQuery.id(mActivity.getResources().getIdentifier("mar_paster_close", "id", mActivity.getPackageName())).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MARSDK", "xiaomi native big close");
                MimoAdSDK.getInstance().setShowPaster(false);
                MimoAdSDK.getInstance().showBannerOrPaster();
                hideNativeAd();
            }
        });

        // Binds the ad to nativeContentView; impressions, clicks and render errors come back
        // through feedAdInteractionListener.
        mmAdFeedData.registerView(mActivity,
                nativeContentView,
                install_btn,
                adClickViewList,
                null,
                new FrameLayout.LayoutParams(0, 0),
                feedAdInteractionListener,
                null
        );
    }

    // 广告交互监听器
    private MMFeedAd.FeedAdInteractionListener feedAdInteractionListener = new MMFeedAd.FeedAdInteractionListener() {
        @Override
        public void onAdShown(MMFeedAd mmFeedAd) {
            // Forwards the impression as onShow with ad type 6.
            Log.d("MARSDK", "xiaomi native big show");
            if (MimoAdSDK.getInstance().getListener() != null) {
                MimoAdSDK.getInstance().getListener().onShow(6);
            }
        }

        @Override
        public void onAdClicked(MMFeedAd mmFeedAd) {
            Log.d("MARSDK", "xiaomi native big click");
            if (MimoAdSDK.getInstance().getListener() != null) {
                MimoAdSDK.getInstance().getListener().onClicked(6);
            }
        }

        @Override
        public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
            // Render errors are only logged; no listener callback is made.
            Log.d("MARSDK", "xiaomi native big show error code：" + mmAdError.errorCode + " msg：" + mmAdError.errorMessage);
        }
    };

    // 广告视频监听器
    private MMFeedAd.FeedAdVideoListener feedAdVideoListener = new MMFeedAd.FeedAdVideoListener() {
        // Each video callback here only writes a log line; progress updates are ignored.
        @Override
        public void onVideoLoaded(int duration) {
            Log.d("MARSDK", "xiaomi native big video load ");
        }

        @Override
        public void onVideoStart() {
            Log.d("MARSDK", "xiaomi native big video start ");
        }

        @Override
        public void onVideoPause() {
            Log.d("MARSDK", "xiaomi native big video paly pause ");
        }

        @Override
        public void onVideoResume() {
            Log.d("MARSDK", "xiaomi native big video resume ");
        }

        @Override
        public void onVideoCompleted() {
            Log.d("MARSDK", "xiaomi native big video completed ");
        }

        @Override
        public void onProgressUpdate(long currentPosition, long duration) {
        }

        @Override
        public void onVideoError(MMAdError mmAdError) {
            Log.d("MARSDK", "xiaomi native big show onVideoError code：" + mmAdError.errorCode + " msg：" + mmAdError.errorMessage);
        }
    };

    /**
     * 显示广告
     */
    public void showNativeAd() {
        if (nativeBigView == null
                || mActivity == null
                || mAQuery == null) {
            return;
        }
        // Marks the loaded ad as used, so the following hideNativeAd fetches a new one.
        loadIsReady = false;
        nativeBigView.setVisibility(View.VISIBLE);
        // Hides the banner while the overlay is on screen.
        MimoAdSDK.getInstance().hideBannerOrNaitveBanner();
        ImageView mar_paster_streamer = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_paster_streamer", "id", mActivity.getPackageName()));
        // The streamer view is optional in the layout; when present, its background animation is
        // started.
        if (mar_paster_streamer != null) {
            Log.e("MARSDK", "xiaomi sdk paster shownative mar_inters_click_btn ");
            ((AnimationDrawable) mar_paster_streamer.getBackground()).start();
        }


    }

    /**
     * 隐藏广告
     */
    public void hideNativeAd() {
        if (nativeBigView != null) {
            nativeBigView.setVisibility(View.GONE);
        }
        // After a show the flag is false, so closing triggers a reload; if a ready ad exists, it
        // is kept instead.
        if (!loadIsReady) {
            loadNativeGg(nativeBigPosIDs);
        }
        if (MimoAdSDK.getInstance().getListener() != null) {
            MimoAdSDK.getInstance().getListener().onClosed(6);
        }
    }

    /**
     * Only shows a short toast on the UI thread through the MARSDK context; it does not look at
     * the load state.
     */
    public void checkBigNative() {
        if (MARSDK.getInstance().getContext() != null) {
            MARSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MARSDK.getInstance().getContext(), "暂无广告", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 获取广告状态
     *
     * @return return
     */
    public boolean getNativeFlag() {
        Log.d("MARSDK", "xiaomi native big isReady " + loadIsReady);
        return loadIsReady;
    }

    /**
     * Called from both load callbacks to end the loading state and stop the timeout.
     */
    public void cancleCountDownTimer() {
        isLoading = false;
        if (myCount != null) {
            myCount.cancel();
        }
    }

    // 加载超时计时器，到时解除加载中状态
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Timeout reached without a load result, so later loadNativeGg calls are allowed
            // again.
            isLoading = false;
        }

    }
}
