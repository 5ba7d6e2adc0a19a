/*
 * Holds the SDK's shared state: the Activity the game passes to init, the listener that receives
 * result codes, and a Handler on the main looper. getInstance creates the single instance on its
 * first call. onResult forwards to the listener only when one is set and otherwise drops the
 * result. runOnMainThread queues work to run later on the main thread.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Lazily created singleton through which the game hands in its Activity and receives results.
 */
public class MARSDK {

    public interface ResultListener {
        void onResult(int code, String msg);
    }

    /**
     * AdTestBase resets this field by reflection before each test, so its name must stay instance.
     */
    private static MARSDK instance = null;

    private Activity context;
    private ResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MARSDK() {
    }

    public static MARSDK getInstance() {
        if (instance == null) {
            instance = new MARSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
    }

    public Activity getContext() {
        return context;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
