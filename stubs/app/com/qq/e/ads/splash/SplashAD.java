/*
 * Stand-in for the ad SDK's splash ad (the ad SDK is not rebuilt here): there is no network and
 * no ad, so once the caller's thread is free it reports onNoAD and shows nothing.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, final String posId,
                    final SplashADListener listener, int fetchDelay) {
        Log.i("SplashAD", "load " + posId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError("no ad for " + posId));
            }
        });
    }
}
