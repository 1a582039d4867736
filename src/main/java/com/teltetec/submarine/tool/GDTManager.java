package com.teltetec.submarine.tool;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * The app's glue over the ad SDK: banners go into the container a screen gives, and one
 * interstitial is kept so that it can be closed.
 */
public class GDTManager {
	private static final String debugTag = "GDTManager";

	private static InterstitialAD interstitialAD;

	/**
	 * refreshSeconds above 0 loads a new banner that often while the activity lives; 0 loads once.
	 */
	public static void showBanner(final Activity activity, final String posId, final ViewGroup container,
			final int refreshSeconds) {
		NativeExpressAD ad = new NativeExpressAD(activity, posId, new NativeExpressAD.NativeExpressADListener() {
			@Override
			public void onADLoaded(List<NativeExpressADView> ads) {
				container.removeAllViews();
				container.addView(ads.get(0));
				refresh();
			}

			@Override
			public void onNoAD(AdError error) {
				Log.e(debugTag, "banner " + posId + ": " + error.getErrorMsg());
				refresh();
			}

			private void refresh() {
				if (refreshSeconds > 0 && !activity.isFinishing()) {
					container.postDelayed(new Runnable() {
						@Override
						public void run() {
							showBanner(activity, posId, container, refreshSeconds);
						}
					}, refreshSeconds * 1000L);
				}
			}
		});
		ad.loadAD(1);
	}

	/**
	 * Loads an interstitial and shows it once it arrives; the one shown before is closed first.
	 */
	public static void showInterstitial(Activity activity, final String posId) {
		closeInterstitialAD();
		interstitialAD = new InterstitialAD(activity, posId, new InterstitialAD.InterstitialADListener() {
			@Override
			public void onADReceive() {
				if (interstitialAD != null) {
					interstitialAD.show();
				}
			}

			@Override
			public void onNoAD(AdError error) {
				Log.e(debugTag, "interstitial " + posId + ": " + error.getErrorMsg());
			}
		});
		interstitialAD.loadAD();
	}

	/**
	 * Closes the interstitial that was shown last, if any.
	 */
	public static void closeInterstitialAD() {
		if (interstitialAD != null) {
			interstitialAD.close();
			interstitialAD = null;
		}
	}
}
