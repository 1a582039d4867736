/*
 * Shows a full-screen splash ad on the app's first start in a process, then opens
 * UnityEnterActivity. The ad runs only when both stored preference flags allow it and isFirstOpen
 * is still set; otherwise next is called at once. next needs two calls to leave, because the first
 * only sets canJump. The hand-off therefore waits until the ad has ended and the activity is in
 * the foreground.
 */
package com.teltetec.submarine.saves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.teltetec.submarine.R;
import com.teltetec.submarine.UnityEnterActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashActivity extends Activity {

	private final static String debugTag = "SplashActivity";
	
	private ViewGroup container, firstIconContainer;
	private RelativeLayout appLogo;
	private SplashAD splashAD;
	private String pIdString = "YOUR_GDT_SPLASH_POS_ID";
	private SharedPreferences settings;
	
	public boolean canJump = false;
	
	// splash activity
	public static boolean isFirstOpen = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_splash);
	    container = (ViewGroup) this.findViewById(R.id.splash_container);
	    firstIconContainer = (ViewGroup) this.findViewById(R.id.firstIcon);
	    appLogo = (RelativeLayout) this.findViewById(R.id.app_logo);
	    
	    SharedPreferences preferences = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
	    boolean isUserShowAD = preferences.getBoolean("isUserShowAD", true);
	    boolean isGlobalShowAD = preferences.getBoolean("isGlobaShowAD", true);

	    if (isFirstOpen && isUserShowAD && isGlobalShowAD) {
	    	startGDTAD();
	    } else {
	    	next();
	    }
	}
	
	private void startGDTAD() {
		Log.e(debugTag, "startGDTAD");
		splashAD = new SplashAD(this, container, "YOUR_GDT_APP_ID", pIdString, new GdtListener(), 3000);
	}

	/**
	 * E.g. without an ad, the call from onCreate only sets canJump, and the call from onResume
	 * then starts the game screen and finishes.
	 */
	private void next() {
	    if (canJump) {
	      this.startActivity(new Intent(this, UnityEnterActivity.class));
	      isFirstOpen = false;
	      this.finish();
	    } else {
	      canJump = true;
	    }
	}
	
	class GdtListener implements SplashADListener{
		@Override
		public void onADDismissed() {
			next();
		}

		@Override
		public void onADPresent() {
			Log.e(debugTag, "onADPresent");
			// Once the ad appears, the first-start icon is replaced by the app logo.
			firstIconContainer.setVisibility(View.GONE);
			appLogo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onADClicked() {
			
		}

		@Override
		public void onADTick(long millisUntilFinished) {
			
		}

		@Override
		public void onNoAD(AdError error) {
			next();
		}

		@Override
		public void onADExposure() {
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen clears the flag, so an ad dismissed in the background only sets it
		// again and the jump waits for onResume.
		canJump = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canJump) {
		  next();
		}
		canJump = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back and home key events are consumed instead of passed to super, so they do not close
	    // the splash early.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
	      return true;
	    } else {
	      return super.onKeyDown(keyCode, event);
	    }
	}

}
