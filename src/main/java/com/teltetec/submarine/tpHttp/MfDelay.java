/*
 * Converts float seconds to milliseconds and runs a listener callback once or repeatedly on the
 * shared timer.
 */
package com.teltetec.submarine.tpHttp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every MfDelay shares one daemon Timer thread, and the callback is delivered through a Handler on
 * the thread that created this object.
 */
public class MfDelay {

	private static final String debugTag = "MfDelay";
	private static final Timer timer = new Timer("MfDelay", true);
	private float delayTime = 0;
	private MfDelayListener mListener = null;

	/**
	 * A value of 1.5 becomes 1500 ms; earlier scheduled tasks still fire, and all of them report
	 * to the latest listener.
	 */
	public void setDelay(float delayTime, MfDelayListener listener) {
		this.delayTime = delayTime;
		mListener = listener;
		timer.schedule(new CountdownTimerTask(), (long) (this.delayTime * 1000));
	}

	/**
	 * The repeating task keeps running on the shared timer, since nothing in this class cancels
	 * it.
	 */
	public void setTimer(float startDelay, float delay, MfDelayListener listener) {
		mListener = listener;
		// 以startDelay秒后开始，每隔delay秒执行一次
		timer.schedule(new CountdownTimerTask(), (long) (startDelay * 1000),
				(long) (delay * 1000));

	}

	class CountdownTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			handler.sendMessage(message);
		}
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mListener.onDelayTimeCome(MfDelay.this);
		}
	};
}
