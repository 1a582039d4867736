/*
 * Runs one configured HTTP GET, image GET or form POST on a new background thread and reports the
 * outcome through a Handler to an MfHttpListener. Callers set the URL and kind with setGet,
 * setGetImage or setPost, and optionally a listener, timeout and success text, then call send. The
 * worker stores the body in httpResult or the bitmap in getImageResult, then posts a message code.
 * The Handler turns codes 1, 2 and 3 into success callbacks and every other code into
 * onResponseError. An MfDelay started by send posts code -5 if no HTTP status has been stored when
 * the timeout runs out.
 */
package com.teltetec.submarine.tpHttp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MfHttpManager {
	/**
	 * These are request kinds chosen by the setters and switched on in send; the message codes are
	 * separate, with 1, 2 and 3 for GET, image and POST success and negative values for errors.
	 */
	protected static final int TYPE_GET = 0;
	protected static final int TYPE_GET_IMAGE = 1;
	protected static final int TYPE_POST = 2;

	private static final String debugTag = "TpHttpManager";

	private Context mContext;

	protected Handler mHandler;

	private int mType;
	private String mUrl;
	private MfPostParam mfPostParam;
	/**
	 * When true, a GET or POST body that lacks checkSuccessedText is reported as code -3 even with
	 * status 200; image requests never check it.
	 */
	protected boolean isCheckSuccessedText;
	protected String checkSuccessedText;

	private MfHttpListener mMfHttpListener;

	protected String httpResult;
	protected Bitmap getImageResult;

	private int httpStateCode;
	private MfDelay delay;
	private int timeOut;
	
	/**
	 * Tags are stored unchanged, and a listener can read them back from the manager it receives.
	 */
	private int integerTag;
	private String stringTag;
	private Object objectTag;

	public MfHttpManager(Context context) {
		mContext = context;
		timeOut = 10000;
		isCheckSuccessedText = true;
		checkSuccessedText = "Successed";
		// -1 means no status received yet; the timeout listener reports -5 only while this stays
		// negative. send() resets it for each request.
		httpStateCode = -1;

		initResultHandler();
		mMfHttpListener = new MfHttpListener();
		delay = new MfDelay();
	}
	
	public void setIsCheckSuccessedText(boolean isCheckSuccessedText){
		this.isCheckSuccessedText = isCheckSuccessedText;
	}
	
	public void setCheckSuccessedText(String checkSuccessedText){
		this.checkSuccessedText = checkSuccessedText;
	}
	
	public void setTag(int integerTag){
		this.integerTag = integerTag;
	}
	
	public int getIntegerTag(){
		return integerTag;
	}
	
	public void setTag(Object objectTag){
		this.objectTag = objectTag;
	}
	
	public Object getObjectTag(){
		return objectTag;
	}
	
	public void setTag(String stringTag){
		this.stringTag = stringTag;
	}
	
	public String getStringTag(){
		return stringTag;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setGet(String url) {
		mUrl = url;
		mType = TYPE_GET;
	}

	public void setGetImage(String url) {
		mUrl = url;
		mType = TYPE_GET_IMAGE;
	}

	public void setPost(String url) {
		mUrl = url;
		mType = TYPE_POST;
	}

	/**
	 * setPost(url) keeps whatever MfPostParam was set before, while this one replaces it;
	 * startPost needs one to be set.
	 */
	public void setPost(String url, MfPostParam postParam) {
		mUrl = url;
		mfPostParam = postParam;
		mType = TYPE_POST;
	}

	public void setPostParam(MfPostParam postParam) {
		mfPostParam = postParam;
	}

	public void setHttpListener(MfHttpListener mMfHttpListener) {
		this.mMfHttpListener = mMfHttpListener;
	}

	public String getHttpResult() {
		return httpResult;
	}

	/**
	 * Both the worker thread and the timeout run after this, and either one can post; a reply that
	 * arrives after the timeout still posts its own message after -5.
	 */
	public void send() {
		httpStateCode = -1;
		new Thread() {
			public void run() {
				// mType defaults to 0, the GET kind, if no setter ran.
				switch (mType) {
				case TYPE_GET:
					startGet();
					break;

				case TYPE_GET_IMAGE:
					startGetImage();
					break;

				case TYPE_POST:
					startPost();
					break;

				default:
					break;
				}

			}
		}.start();

		// timeOut is in milliseconds and MfDelay takes seconds, so the default 10000 becomes
		// 10.0f.
		delay.setDelay(timeOut / 1000f, new TimeOutListener());
	}

	class TimeOutListener extends MfDelayListener {
		public void onDelayTimeCome(MfDelay delay) {
			// A negative code means the worker has not stored a status from a response yet.
			if (httpStateCode < 0) {
				Message msg = new Message();
				msg.what = -5;
				mHandler.sendMessage(msg);
			}
		}
	}

	protected void startGetImage() {
		HttpGet httpRequest = new HttpGet(mUrl);
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.socket.timeout", timeOut);
		Log.e(debugTag, "URL:" + mUrl);

		int msgWhat = -2;
		InputStream is = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			HttpEntity entity = httpResponse.getEntity();
			is = entity.getContent();

			// Decodes at full size with no density scaling, at 4 bytes per pixel.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = false;
			o.inDither = false; // Disable Dithering mode
			o.inScaled = false;
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			getImageResult = BitmapFactory.decodeStream(is, null, o);

			httpStateCode = httpResponse.getStatusLine().getStatusCode();
			if (httpStateCode == 200) {
				msgWhat = 2;
			} else {
				msgWhat = -1;
			}

			// A null bitmap overrides the status result, so a 200 reply with a body that cannot be
			// decoded reports -4 rather than 2.
			if (getImageResult == null) {
				msgWhat = -4;
			}

			Message msg = new Message();
			msg.what = msgWhat;
			mHandler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			msgWhat = -2;
		} catch (IOException e) {
			msgWhat = -2;
		} finally {
			// errors send no message here; the timeout listener reports them
			if (msgWhat != -2) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void startGet() {
		HttpGet httpRequest = new HttpGet(mUrl);
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.socket.timeout", timeOut);
		Log.e(debugTag, "URL:" + mUrl);

		int msgWhat = -2;
		InputStream is = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			HttpEntity entity = httpResponse.getEntity();

			httpStateCode = httpResponse.getStatusLine().getStatusCode();

			is = entity.getContent();
			if (httpStateCode != 200) {
				msgWhat = -1;
			} else {
				msgWhat = 1;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			String result = "";
			String line;
			// readLine drops line endings, so a body with the lines "a" and "b" becomes "ab"; the
			// success check and callers see the joined text.
			while ((line = reader.readLine()) != null) {
				result += line;
			}

			// This check runs after the status check and overrides it. A 500 reply whose body
			// lacks the text reports -3, not -1, and with the default text a 200 reply needs
			// "Successed" somewhere in its body.
			if(isCheckSuccessedText && !result.contains(checkSuccessedText)){
				msgWhat = -3;
			}
			
			// The body is stored before the message is posted, so a listener callback can read it
			// through getHttpResult.
			httpResult = result;

			Message msg = new Message();
			msg.what = msgWhat;
			mHandler.sendMessage(msg);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			if (msgWhat != -2) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void startPost() {
		HttpPost httpRequest = new HttpPost(mUrl);
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.socket.timeout", timeOut);
		Log.e(debugTag, "POST URL:" + mUrl);
		String logStr = "POST Parm:";
		// A post parameter object must be set before send; this loop only builds the log line, and
		// the entity below encodes the same list.
		for (NameValuePair param : mfPostParam.getParams()) {
			logStr += param.getName() + ":" + param.getValue() + ",";
		}
		Log.e(debugTag, logStr);

		int msgWhat = -2;
		InputStream is = null;
		try {
			// Sends the pairs as a URL-encoded form body in UTF-8.
			httpRequest.setEntity(new UrlEncodedFormEntity(mfPostParam.getParams(), "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			HttpEntity entity = httpResponse.getEntity();

			httpStateCode = httpResponse.getStatusLine().getStatusCode();

			is = entity.getContent();
			if (httpStateCode != 200) {
				msgWhat = -1;
			} else {
				msgWhat = 3;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			String result = "";
			String line;
			while ((line = reader.readLine()) != null) {
				result += line;
			}

			if(isCheckSuccessedText && !result.contains(checkSuccessedText)){
				msgWhat = -3;
			}
			
			Log.e(debugTag, "POST result:" + result);
			httpResult = result;

			Message msg = new Message();
			msg.what = msgWhat;
			mHandler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			Log.e(debugTag, "POST error:" + e.getMessage());
		} catch (IOException e) {
			Log.e(debugTag, "POST error:" + e.getMessage());
		} finally {
			if (msgWhat != -2) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true for an empty body, or for one that is exactly the bare success object or a
	 * one-element array of it; any other text, even with extra whitespace, counts as data.
	 * httpResult must have been set by a finished GET or POST first.
	 */
	public boolean resultIsEmpty() {
		if (httpResult.isEmpty() || httpResult.equals("{\"Successed\":\"Successed\"}") || httpResult.equals("[{\"Successed\":\"Successed\"}]")) {
			return true;
		}

		return false;
	}

	@SuppressLint("HandlerLeak")
	protected void initResultHandler() {
		// The Handler is created on the constructing thread and uses that thread's Looper, so
		// every listener callback runs there rather than on the request thread. mMfHttpListener is
		// read as each message arrives, so a listener set later still gets the replies that
		// follow.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mMfHttpListener.onGetResponse(MfHttpManager.this);
					break;

				case 2:
					mMfHttpListener.onGetImageResponse(MfHttpManager.this, getImageResult);
					break;

				case 3:
					mMfHttpListener.onPostResponse(MfHttpManager.this);
					break;

				// Codes other than 1, 2 and 3, including -5 from the timeout, all go here;
				// getErrorMsg turns them into text.
				default:
					mMfHttpListener.onResponseError(MfHttpManager.this, msg.what);
					break;
				}

				super.handleMessage(msg);
			};
		};
	}

	/**
	 * Maps each negative code to fixed text. Only -1 carries data, the last stored status code,
	 * which belongs to the most recent response on this manager.
	 */
	public String getErrorMsg(int what) {
		switch (what) {
		case -1:
			return "HTTP状态码为:" + httpStateCode;

		case -2:
			return "内部错误";

		case -3:
			return "服务端错误";
			
		case -4:
			return "图片为空";
			
		case -5:
			return "请求超时";

		default:
			return "位标识错误码";
		}
	}
}
