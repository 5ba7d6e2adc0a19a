/*
 * Shows one native feed ad from the Xiaomi mediation SDK as a full-screen overlay on the host
 * activity and reports its lifecycle to the MimoAdSDK listener. initNative must run first: it
 * inflates and attaches the hidden overlay, sets up the request config and starts the first load.
 * Each load runs on the main thread and uses the next position ID from a semicolon-separated list.
 * A successful load fills the overlay through canvasView and sets the ready flag. showNativeAd
 * then registers the views and reveals the overlay, and hideNativeAd hides it, clears the flag and
 * loads again.
 */
package com.torlavio.sdk.ad.mimo.nv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.ad.mimo.MimoAdSDK;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.utils.ResourceHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NativeMore {
    /**
     * Lazily created shared instance; every caller of getInstance shares the same views, IDs and
     * load state.
     */
    private static NativeMore instance;

    private Activity mActivity;
    private AQuery mAQuery;
    private  View nativeMoreView;
    private  View nativeMoreClose;
    private  ViewGroup  nativeContentView;

    private TextView btn_native_inters_click;
    ImageView mar_inters_click_img;
    private MMFeedAd mmAdFeedData;
    private List<View> adClickViewList;

    /**
     * Position IDs split from the string given to initNative; "a;b" becomes two IDs that
     * successive loads take in turn.
     */
    private String [] nativeIds;
    /**
     * Index of the ID the next load will use; each load result advances it, and loadNativeGg wraps
     * it back to 0 once it passes the end.
     */
    private int nativeIdsIndex=0;
    /**
     * True only between a load that returned at least one ad and the next hide or failure;
     * getNativeFlag reports this value.
     */
    private boolean loadIsReady=false;

    private MMAdFeed mmAdFeed;
    private MMAdConfig adConfig;
    private String nativeMorePosIDs;

    Random random =null;

    public static NativeMore getInstance(){
        if(instance == null){
            instance = new NativeMore();
        }
        return instance;
    }

    /**
     * Must run before the other methods do anything useful, because loadNativeGg and canvasView
     * return early while mActivity or adConfig is null.
     */
    public void initNative(Activity activity,String nativeId){
        if(activity ==null || TextUtils.isEmpty(nativeId)){
            Log.e("MARSDK","xiaomi native more param is empty");
            return;
        }

        mActivity = activity;
        nativeMorePosIDs =nativeId;
        nativeIds=nativeMorePosIDs.split(";");
        mAQuery=new AQuery(mActivity);

        LinearLayout.LayoutParams layoutParamsFF = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The overlay layout and its child views are looked up by resource name at run time, so
        // the host app must contain these names.
        nativeMoreView = inflater.inflate(activity.getResources().getIdentifier("activity_more_native", "layout", mActivity.getPackageName()), null);

        mActivity.addContentView(nativeMoreView, layoutParamsFF);
        nativeContentView = nativeMoreView.findViewById(mActivity.getResources().getIdentifier("mar_inters_layout","id",mActivity.getPackageName()));


        btn_native_inters_click = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_click_btn", "id", mActivity.getPackageName()));
        mar_inters_click_img =mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_btn_bg", "id", mActivity.getPackageName()));
        adClickViewList=new ArrayList<>();
        adClickViewList.add(btn_native_inters_click);


        // 创建素材的构建类
        adConfig = new MMAdConfig();
        adConfig.imageWidth=240; // 期望返回的图片的宽
        adConfig.imageHeight=240; // 期望返回的图片的高
        adConfig.adCount=1;// 期望返回的广告数

        // Loading starts before the overlay is hidden; nativeMoreView is already set here, so
        // loadNativeGg goes straight to the request instead of calling initNative again.
        loadNativeGg(nativeMorePosIDs);

        nativeMoreView.setVisibility(View.GONE);
        nativeMoreView.setClickable(true);
        Log.d("MARSDK", "Vivo init Native more");
    }

    public void loadNativeGg(String nativeId){
        if(nativeMoreView==null){
            // Called before initialization, this initializes with the SDK's context as the host
            // activity. initNative then loads by itself, so this method returns without a second
            // request.
            initNative(MARSDK.getInstance().getContext(),nativeId);
            return;
        }

        if(mActivity==null || adConfig==null ){
            return;
        }
        if(nativeIds!=null && nativeIds.length>0){
            // Wraps the rotation. With two IDs, results after index 0 and index 1 leave the index
            // at 2, so the next load resets it to 0 and uses the first ID again.
            if(nativeIdsIndex>=nativeIds.length){
                Log.e("MARSDK","xiaomi load nativemore param index is max");
                nativeIdsIndex=0;
            }
            Log.e("MARSDK","xiaomi native more idLength："+nativeIds.length+" index："+nativeIdsIndex);
            // The index is read inside the runnable, so the request uses whatever value it holds
            // when the main thread runs it, not when it was posted.
            MARSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Any previous feed loader is destroyed before a new one replaces it, so only
                    // one request object is alive at a time.
                    if(mmAdFeed!=null){
                        mmAdFeed.onDestroy();
                    }
                    mmAdFeed   = new MMAdFeed(mActivity, nativeIds[nativeIdsIndex]);
                    mmAdFeed.onCreate();
                    mmAdFeed.load(adConfig, feedAdListener);
                }
            });
        }else{
            Log.e("MARSDK","xiaomi load nativemore param is empty");
            return;
        }
    }

    // 监听feed广告加载返回
    private MMAdFeed.FeedAdListener feedAdListener = new MMAdFeed.FeedAdListener() {

        @Override
        public void onFeedAdLoaded(List<MMFeedAd> adData) {
            Log.e("MARSDK","load native inter feed success");
            // Advances the index even on success, so the next load (for example after hiding) asks
            // the next position ID.
            nativeIdsIndex=nativeIdsIndex+1;
            loadIsReady=false;
            // An empty or null list counts as not ready and is not reported as loaded.
            if (adData != null&&adData.size()>0) {
                loadIsReady=true;
                // The previously rendered ad is released before the first ad of the new list
                // replaces it; any extra ads in the list are ignored.
                if(mmAdFeedData!=null){
                    mmAdFeedData.destroy();
                }
                mmAdFeedData=adData.get(0);
                canvasView();
            }
            if(loadIsReady && MimoAdSDK.getInstance().getListener()!=null) {
                MimoAdSDK.getInstance().getListener().onLoaded(7);
            }
        }

        @Override
        public void onFeedAdLoadError(MMAdError error) {
            loadIsReady=false;
            Log.e("MARSDK","load native inter feed error code："+error.errorCode+" msg："+error.errorMessage);
            // A failure moves on to the next ID and retries only while IDs remain. With three IDs
            // starting at 0, failures leave the index at 1, 2 and then 3, and the retries stop at
            // 3.
            nativeIdsIndex=nativeIdsIndex+1;
            if(nativeIds!=null && nativeIdsIndex < nativeIds.length ) {
                loadNativeGg(nativeMorePosIDs);
            }

            // onFailed fires for every failed ID, including those followed by a retry.
            if( MimoAdSDK.getInstance().getListener()!=null) {
                MimoAdSDK.getInstance().getListener().onFailed(7, error.errorCode, error.errorMessage);
            }
        }
    };

    /**
     * Fills the overlay from the loaded ad. Each image part is loaded only when its URL is present
     * and uses a fallback resource otherwise; a null title or description leaves the old text in
     * place.
     */
    public void canvasView(){
        if(mmAdFeedData==null || mActivity==null || mAQuery==null){
            return;
        }
        if(mmAdFeedData.getIcon() != null && !TextUtils.isEmpty(mmAdFeedData.getIcon().mImageUrl)){
            MimoAdSDK.getInstance().loadImage(mActivity,mmAdFeedData.getIcon().mImageUrl,mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_icon_img","id",mActivity.getPackageName())),ResourceHelper.getResource(mActivity,"R.mipmap.ic_launcher"));
        }

        if(mmAdFeedData.getImageList() != null && mmAdFeedData.getImageList().size()>0
                && mmAdFeedData.getImageList().get(0)!=null
                && !TextUtils.isEmpty(mmAdFeedData.getImageList().get(0).mImageUrl)){
            MimoAdSDK.getInstance().loadImage(mActivity,mmAdFeedData.getImageList().get(0).mImageUrl,mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_big_img","id",mActivity.getPackageName())),ResourceHelper.getResource(mActivity,"R.mipmap.ic_launcher"));
        }

        // set ad text
        if (mmAdFeedData.getTitle() != null){
            mAQuery.id(mActivity.getResources().getIdentifier("mar_inters_title", "id", mActivity.getPackageName())).text(mmAdFeedData.getTitle());
        }
        // set ad desc
        if (mmAdFeedData.getDescription() != null){
            mAQuery.id(mActivity.getResources().getIdentifier("mar_inters_desc", "id", mActivity.getPackageName())).text(mmAdFeedData.getDescription());
        }
        // draw ad logo
        if (mmAdFeedData.getAdLogo() != null){
            MimoAdSDK.getInstance().loadImage(mActivity,mmAdFeedData.getAdLogo(),mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_ad_logo","id",mActivity.getPackageName())),ResourceHelper.getResource(mActivity,"R.mipmap.mar_paster_logo"));
        }
        if (btn_native_inters_click != null) {
            // The call-to-action button is made non-clickable here; in showNativeAd it is passed
            // to registerView as the click area.
            btn_native_inters_click.setClickable(false);
        }

       nativeMoreClose = mActivity.findViewById(mActivity.getResources().getIdentifier("mar_inters_close", "id", mActivity.getPackageName()));
       // The close listener is set again on every render, and the new listener replaces the
       // previous one.
       nativeMoreClose.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Log.d("MARSDK", "onClick ================= native_close");
               hideNativeAd();
           }
       });

    }

    /**
     * Does nothing until a load has rendered an ad. It registers the container and click views
     * with the SDK, which then reports shows and clicks to feedAdInteractionListener.
     */
    public void showNativeAd(){
        if(mmAdFeedData==null || mActivity==null || mAQuery==null){
            return;
        }
        mmAdFeedData.registerView(mActivity,
                nativeContentView, // 上报事件的容器，sdk会自动为容器内的自定义元素注册事件
                btn_native_inters_click,// 广告点击区域
                adClickViewList,// feed广告只响应下载的点击，自定义的维度
                null,// 视频view
                new FrameLayout.LayoutParams(0, 0),// logo的位置
                feedAdInteractionListener, // 交互事件的回调
                null);
        // The overlay becomes visible only after registration, so the SDK has tracking in place
        // before the ad can be seen.
        nativeMoreView.setVisibility(View.VISIBLE);

        // 显示的时候隐藏banner或贴片
        MimoAdSDK.getInstance().hideBannerOrPaster();

        if(mar_inters_click_img!=null){
            // The click image's background is cast to AnimationDrawable, so its drawable in the
            // layout has to be an animation-list.
            Log.e("MARSDK","xiaomi inter shownative mar_inters_click_btn ");
            ((AnimationDrawable) mar_inters_click_img.getBackground()).start();
        }
    }

    private MMFeedAd.FeedAdInteractionListener feedAdInteractionListener = new MMFeedAd.FeedAdInteractionListener() {
        @Override
        public void onAdShown(MMFeedAd adData) {
            Log.d("MARSDK", "native more show ");
            if( MimoAdSDK.getInstance().getListener()!=null) {
                MimoAdSDK.getInstance().getListener().onShow(7);
            }
        }

        @Override
        public void onAdClicked(MMFeedAd adData) {
            // A click hides the overlay first, which also starts the next load, and only then
            // reports onClicked.
            hideNativeAd();
            Log.d("MARSDK", "native more click");
            if( MimoAdSDK.getInstance().getListener()!=null) {
                MimoAdSDK.getInstance().getListener().onClicked(7);
            }
        }

        @Override
        public void onAdError(MMFeedAd adData, MMAdError error) {
            Log.d("MARSDK", "native more show error code："+error.errorCode+" msg："+error.errorMessage);
        }

    };

    // 响应视频的回调
    private MMFeedAd.FeedAdVideoListener feedAdVideoListener = new MMFeedAd.FeedAdVideoListener() {
        @Override
        public void onVideoLoaded(int duration) {
            Log.d("MARSDK", "native more video load ");
        }

        @Override
        public void onVideoStart() {
            Log.d("MARSDK", "native more video start ");
        }

        @Override
        public void onVideoPause() {
            Log.d("MARSDK", "native more video paly pause ");
        }

        @Override
        public void onVideoResume() {
            Log.d("MARSDK", "native more video resume ");
        }

        @Override
        public void onVideoCompleted() {
            Log.d("MARSDK", "native more video completed ");
        }

        @Override
        public void onVideoError(MMAdError error) {
            Log.d("MARSDK", "native more show onVideoError code："+error.errorCode+" msg："+error.errorMessage);
        }

        @Override
        public void onProgressUpdate(long currentPosition, long duration) {
        }
    };

    /**
     * Used both by the close button and after a click. It reports result 101 with "0" to MARSDK,
     * hides the overlay, restores the banner or paster and notifies onClosed.
     */
    public void hideNativeAd(){
        MARSDK.getInstance().onResult(101,"0");
        if(nativeMoreView!=null){
            nativeMoreView.setVisibility(View.GONE);
        }

        // The flag is cleared before reloading, so getNativeFlag stays false until the new request
        // succeeds.
        loadIsReady=false;
        // 隐藏或关闭的时候需要重新加载广告
        loadNativeGg(nativeMorePosIDs);

        // 隐藏的时候重新显示banner或贴片
        MimoAdSDK.getInstance().showBannerOrPaster();

        if( MimoAdSDK.getInstance().getListener()!=null) {
            MimoAdSDK.getInstance().getListener().onClosed(7);
        }
    }

    /**
     * Reflects only the latest load result, not whether the overlay is currently shown.
     */
    public boolean getNativeFlag(){
        Log.d("MARSDK", "getNativeFlag ================= "+loadIsReady);
        return loadIsReady;
    }

    /**
     * Returns a value from 0 to 99; the Random is created on first use and then reused.
     */
    public int getRadomClose(){
        if(random==null){
            random =new Random();
        }
        int n = random.nextInt(100);
        Log.e("MARSDK"," xiaomi getRadomClose n："+n);
        return n;
    }

    /**
     * Sets both dimensions in pixels converted from dp. The view must already have layout params,
     * because they are changed in place rather than created.
     */
    public void setViewWidthOrHeight(View view,float width,float height){
        ViewGroup.LayoutParams params=view.getLayoutParams();
        params.width=dp2px(MARSDK.getInstance().getContext(),width);
        params.height=dp2px(MARSDK.getInstance().getContext(),height);
       view.setLayoutParams(params);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 + 0.5 = 28.0, which truncates
     * to 28 px.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
