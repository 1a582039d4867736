package com.teltetec.submarine.tpHttp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MfHttpJsonManager extends MfHttpManager {

	private MfHttpJsonListener mfHttpJsonListener = new MfHttpJsonListener();

	public MfHttpJsonManager(Context context) {
		super(context);
	}

	public void setHttpListener(MfHttpJsonListener mfHttpJsonListener) {
		this.mfHttpJsonListener = mfHttpJsonListener;
	}

	@SuppressLint("HandlerLeak") 
	@Override
	protected void initResultHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Codes: 1 is GET, 3 is POST, 2 is an image; any other value is passed on as the
				// error id.
				switch (msg.what) {
				case 1: // GET 返回
					mfHttpJsonListener.onGetResponse(MfHttpJsonManager.this);
					break;
				case 3: // POST 返回
					mfHttpJsonListener.onPostResponse(MfHttpJsonManager.this);
					break;
				case 2: // 获取图片返回
					mfHttpJsonListener.onGetImageResponse(MfHttpJsonManager.this,
							getImageResult);
					break;
				default:
					mfHttpJsonListener.onResponseError(MfHttpJsonManager.this, msg.what);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Parses httpResult again on every call and returns an empty object when it is not a JSON
	 * object.
	 */
	private JSONObject getJsonObject() {
		JSONTokener tokener = new JSONTokener(httpResult);

		JSONObject jsonObject = new JSONObject();
		try {
			Object value = tokener.nextValue();
			if (value instanceof JSONObject) {
				jsonObject = (JSONObject) value;
			}
		} catch (JSONException e) {
		}

		return jsonObject;
	}

	/**
	 * Any value other than "0" counts as true; a missing key is false.
	 */
	public boolean jsonGetBool(String nameId) {
		String value = jsonGetString(nameId);
		return !value.isEmpty() && !value.equals("0");
	}

	/**
	 * Returns 0 when the key is missing or its value is not a number.
	 */
	public int jsonGetInt(String nameId) {
		try {
			return Integer.parseInt(jsonGetString(nameId));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns "" when the key is missing or the body is not a JSON object.
	 */
	public String jsonGetString(String nameId) {
		String msg = "";

		try {
			msg = getJsonObject().getString(nameId);
		} catch (JSONException e) {
		}

		return msg;
	}

	/**
	 * Returns 0 when the value is not a number.
	 */
	public int jsonArrGetInt(String nameId, int i) {
		String getString = jsonArrGetString(nameId, i);
		int jInt = 0;
		try {
			jInt = Integer.parseInt(getString);
		} catch (NumberFormatException e) {
			Log.e("jsonArrGetInt", "jsonArrGetInt fail:" + getString + ",e:" + e);
		}
		return jInt;
	}

	public String jsonArrGetString(String nameId, int rank) {
		String msg = "";

		try {
			JSONArray jsonArray = new JSONArray(httpResult);

			JSONObject jo = jsonArray.getJSONObject(rank);
			msg = jo.getString(nameId);
		} catch (JSONException e) {
			msg = e.getMessage();
		}

		return msg;
	}

	public int jsonArrGetLength() {

		int length = 0;

		try {
			JSONArray jsonArray = new JSONArray(httpResult);

			// With the success check on, the last element is not counted; 5 elements report 4.
			// Anything other than an array gives 0.
			if (isCheckSuccessedText) {
				length = jsonArray.length() - 1;
			} else {
				length = jsonArray.length();
			}

		} catch (JSONException e) {
		}

		return length;
	}

}
