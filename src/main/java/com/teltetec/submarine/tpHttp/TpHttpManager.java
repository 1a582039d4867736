/*
 * Builds request URLs for a server reached through an index.php entry file, in the form
 * base/index.php/mode/method. It routes Handler messages to a TpHttpListener, and the inherited
 * setters and send perform the requests.
 */
package com.teltetec.submarine.tpHttp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class TpHttpManager extends MfHttpJsonManager {
	private static final String debugTag = "TpHttpManager";

	public int tag;

	private TpHttpListener mTpHttpListener;

	private String tpAppPath;
	private String tpEnterFile;

	public TpHttpManager(Context context, String url) {
		super(context);
		// The url is joined directly, so it must end with a separator: "base/" with mode User and
		// method login gives "base/index.php/User/login".
		tpAppPath = url;
		tpEnterFile = tpAppPath + "index.php";

		mTpHttpListener = new TpHttpListener();
	}

	public void setTpGet(String modeName, String methodName) {
		setGet(tpEnterFile + "/" + modeName + "/" + methodName);
	}

	/**
	 * This path resolves against the base, not the entry file.
	 */
	public void setTpGetImage(String url) {
		setGetImage(tpAppPath + url);
	}

	public void setTpGetImage(String modeName, String methodName) {
		setGetImage(tpEnterFile + "/" + modeName + "/" + methodName);
	}

	public void setTpPost(String modeName, String methodName) {
		setPost(tpEnterFile + "/" + modeName + "/" + methodName);
	}

	public void setTpPost(String modeName, String methodName, MfPostParam postParam) {
		setPost(tpEnterFile + "/" + modeName + "/" + methodName, postParam);
	}

	public void setTpPostParam(MfPostParam postParam) {
		setPostParam(postParam);
	}

	public void setHttpListener(TpHttpListener mTpHttpListener) {
		this.mTpHttpListener = mTpHttpListener;
	}

	public String getHttpResult() {
		return httpResult;
	}

	@SuppressLint("HandlerLeak")
	protected void initResultHandler() {
		// This handler routes codes the same way as the parent's but reads mTpHttpListener as each
		// message arrives, so a listener set later by setHttpListener still gets the replies that
		// follow.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mTpHttpListener.onGetResponse(TpHttpManager.this);
					break;

				case 2:
					mTpHttpListener.onGetImageResponse(TpHttpManager.this, getImageResult);
					break;

				case 3:
					mTpHttpListener.onPostResponse(TpHttpManager.this);
					break;

				default:
					mTpHttpListener.onResponseError(TpHttpManager.this, msg.what);
					break;
				}

				super.handleMessage(msg);
			};
		};
	}
}
