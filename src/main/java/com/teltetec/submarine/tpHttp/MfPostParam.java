/*
 * Holds an ordered list of form name/value pairs for startPost and can append a timestamp and a
 * signature built from them.
 */
package com.teltetec.submarine.tpHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MfPostParam {
	List<NameValuePair> params;

	public MfPostParam() {
		params = new ArrayList<NameValuePair>();
	}

	public MfPostParam(String name, int value) {
		params = new ArrayList<NameValuePair>();
		addParam(name, value);
	}

	public MfPostParam(String name, String value) {
		params = new ArrayList<NameValuePair>();
		addParam(name, value);
	}

	public void addParam(String name, int value) {
		addParam(name, value + "");
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	/**
	 * Adds the timestamp first, then joins all values in insertion order with secretKey appended
	 * and stores MyfjTool.md5 of that as sign; names are left out. For values 1 and x, timestamp T
	 * and key K, the hashed text is "1xTK".
	 */
	public void addTimestampMd5(String secretKey) {
		addParam("timestamp", MyfjTool.getTimestamp());

		String paramStr = "";
		for (NameValuePair param : this.params) {
			paramStr += param.getValue();
		}
		paramStr += secretKey;

		addParam("sign", MyfjTool.md5(paramStr));
	}
}
