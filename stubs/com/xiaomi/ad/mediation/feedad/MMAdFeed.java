// Stand-in for Xiaomi's ad mediation SDK, which no registry here serves: only what this module calls.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads feed ads for one position id. The ad network's side is {@link #serve}: a load answers
 * only with the ads handed in for its id, or with an error when there are none.
 */
public class MMAdFeed {

    /** The error code of a load that found no ad for its position id. */
    public static final int ERROR_NO_AD = 204;

    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }

    private static final Map<String, List<MMFeedAd>> served = new HashMap<>();

    private final String positionId;
    private Handler handler;

    public MMAdFeed(Context context, String positionId) {
        this.positionId = positionId;
    }

    /** The network's side: from now on, loads for this position id answer with these ads, maybe none. */
    public static void serve(String positionId, MMFeedAd... ads) {
        served.put(positionId, Arrays.asList(ads));
    }

    public void onCreate() {
        handler = new Handler(Looper.getMainLooper());
    }

    /** Drops a load that has not answered yet. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Answers later on the main thread with at most adCount ads, or with an error. */
    public void load(final MMAdConfig config, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<MMFeedAd> ads = served.get(positionId);
                if (ads == null) {
                    listener.onFeedAdLoadError(new MMAdError(ERROR_NO_AD, "no ad for " + positionId));
                } else {
                    listener.onFeedAdLoaded(new ArrayList<>(ads.subList(0, Math.min(config.adCount, ads.size()))));
                }
            }
        });
    }
}
