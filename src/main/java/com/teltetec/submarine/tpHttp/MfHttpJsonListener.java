/*
 * No-op callback base for MfHttpJsonManager; its handler routes code 1 to GET, 2 to image, 3 to
 * POST and any other code to onResponseError.
 */
package com.teltetec.submarine.tpHttp;

import android.graphics.Bitmap;

public class MfHttpJsonListener {

	public void onGetResponse(MfHttpJsonManager mfHttpJsonManager) {
		
	}

	public void onPostResponse(MfHttpJsonManager mfHttpJsonManager) {
		
	}

	public void onResponseError(MfHttpJsonManager mfHttpJsonManager, int errId) {
		
	}

	public void onGetImageResponse(MfHttpJsonManager mfHttpJsonManager, Bitmap bm) {
		
	}
}
