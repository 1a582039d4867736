/*
 * No-op callback base receiving an MfHttpManager; subclasses override only the GET, POST, image or
 * error hooks they need.
 */
package com.teltetec.submarine.tpHttp;

import android.graphics.Bitmap;

public class MfHttpListener {

	public void onGetResponse(MfHttpManager mfHttpManager) {
		
	}

	public void onPostResponse(MfHttpManager mfHttpManager) {
		
	}
	public void onGetImageResponse(MfHttpManager mfHttpManager, Bitmap bm) {
		
	}

	public void onResponseError(MfHttpManager mfHttpManager, int errId) {
		
	}
}
