/*
 * No-op callbacks that TpHttpManager's Handler calls; a subclass overrides only the events it
 * needs.
 */
package com.teltetec.submarine.tpHttp;

import android.graphics.Bitmap;

public class TpHttpListener {
	public void onGetResponse(TpHttpManager tpHttpManager){
		
	}
	
	public void onGetImageResponse(TpHttpManager tpHttpManager,Bitmap bitmap){
		
	}
	
	public void onPostResponse(TpHttpManager tpHttpManager){
		
	}
	
	public void onResponseError(TpHttpManager tpHttpManager,int code){
		
	}
}
