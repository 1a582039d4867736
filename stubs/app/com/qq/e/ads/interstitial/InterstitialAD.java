/*
 * Stand-in for the ad SDK's interstitial ad (the ad SDK is not rebuilt here): there is no network
 * and no ad, so a load reports onNoAD once the caller's thread is free. Each call is logged under
 * the tag "InterstitialAD".
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    public interface InterstitialADListener {
        void onADReceive();

        void onNoAD(AdError error);
    }

    private static final String debugTag = "InterstitialAD";
    private final String posId;
    private final InterstitialADListener listener;

    public InterstitialAD(Activity activity, String posId, InterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Log.i(debugTag, "load " + posId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError("no ad for " + posId));
            }
        });
    }

    public void show() {
        Log.i(debugTag, "show " + posId);
    }

    public void close() {
        Log.i(debugTag, "close " + posId);
    }
}
