// Stand-in for Xiaomi's ad mediation SDK, which no registry here serves: only what this module calls.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.List;

/**
 * One feed ad as the network serves it: its texts and image URLs, and the events of the views
 * it is registered on.
 */
public class MMFeedAd {

    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    public interface FeedAdVideoListener {
        void onVideoLoaded(int duration);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();

        void onProgressUpdate(long currentPosition, long duration);

        void onVideoError(MMAdError error);
    }

    private final int adType;
    private final String title;
    private final String description;
    private final MMAdImage icon;
    private final List<MMAdImage> imageList;
    private final String adLogo;
    private ViewGroup container;
    private ViewTreeObserver.OnGlobalLayoutListener shownListener;
    private List<View> clickViews;

    public MMFeedAd(int adType, String title, String description, MMAdImage icon, List<MMAdImage> imageList, String adLogo) {
        this.adType = adType;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.imageList = imageList;
        this.adLogo = adLogo;
    }

    public int getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public MMAdImage getIcon() {
        return icon;
    }

    public List<MMAdImage> getImageList() {
        return imageList;
    }

    public String getAdLogo() {
        return adLogo;
    }

    /**
     * Clicks on the click views report onAdClicked; onAdShown comes once, when the container is
     * first shown on screen.
     */
    public void registerView(Context context, final ViewGroup container, View ctaView, List<View> clickViews, View videoView,
                             FrameLayout.LayoutParams logoParams, final FeedAdInteractionListener listener, FeedAdVideoListener videoListener) {
        this.container = container;
        this.clickViews = clickViews;
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(MMFeedAd.this);
                }
            });
        }
        shownListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (container.isShown()) {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onAdShown(MMFeedAd.this);
                }
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(shownListener);
    }

    /** Unregisters the views: this ad reports no more events. */
    public void destroy() {
        if (container != null) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(shownListener);
            for (View view : clickViews) {
                view.setOnClickListener(null);
            }
        }
    }
}
