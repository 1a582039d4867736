/*
 * Callback base for MfDelay; the default onDelayTimeCome does nothing.
 */
package com.teltetec.submarine.tpHttp;

public class MfDelayListener {
	
	public MfDelayListener() {
	}
	
	public void onDelayTimeCome(MfDelay delayTimer) {
		
	}
}
