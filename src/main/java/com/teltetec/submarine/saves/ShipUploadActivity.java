/*
 * Lets a logged-in user publish the ship or assembler save held in the game's cache folder.
 * onCreate reads the cached thumbnail and save text once and prefills the name. onResume refreshes
 * the login flag, so coming back from LoginActivity enables uploading. onUploadButtonClick
 * validates the input with checkUpload and posts every field in one request. The progress bar's
 * visibility serves as the in-flight flag, and GetUploadHttpResponse clears it when the request
 * ends.
 */
package com.teltetec.submarine.saves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.teltetec.submarine.R;
import com.teltetec.submarine.tool.IUtil;
import com.teltetec.submarine.tpHttp.MfPostParam;
import com.teltetec.submarine.tpHttp.TpHttpListener;
import com.teltetec.submarine.tpHttp.TpHttpManager;

import java.io.ByteArrayOutputStream;

public class ShipUploadActivity extends Activity{
	private final static String debugTag = "ShipUploadActivity";
	
	private EditText shipNameEditText, describeEditText, saleEditText;
	private Switch privateSwitch;
	private ProgressBar loading;
	
	private SharedPreferences settings;
	/**
	 * Thumbnail decoded from the cache in onCreate; it is reused both for the preview and,
	 * PNG-encoded, for the upload.
	 */
	private Bitmap bmp;
	
	private boolean isLogin, isAssembler;
	/**
	 * saveData holds the raw save text read once in onCreate; checkUpload inspects it and it is
	 * sent unchanged as the ship field.
	 */
	private String shipName, saleIcon, saveData, cachePath;
	private ImageView thumbnail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_ship);
		
		settings = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
		isLogin = IUtil.isLogin(settings);
		isAssembler = getIntent().getBooleanExtra("isAssembler", false);
		shipName = getIntent().getStringExtra("shipName");
		cachePath = Environment.getExternalStorageDirectory().getPath() + "/SubmarineCraft/cache/";
		
		shipNameEditText = (EditText) findViewById(R.id.et_uploadship_shipname);
		describeEditText = (EditText) findViewById(R.id.et_uploadship_describe);
		saleEditText = (EditText) findViewById(R.id.et_uploadship_sale);
		privateSwitch = (Switch) findViewById(R.id.switch_uploadship_private);
		loading = (ProgressBar) findViewById(R.id.pb_uploadship_loading);
		thumbnail = (ImageView) findViewById(R.id.iv_uploadship_thumbnail);

		bmp = BitmapFactory.decodeFile(cachePath + "thumbnail.cache");
		thumbnail.setImageBitmap(IUtil.scaleImg(bmp));
		saleEditText.setText("0");
		loading.setVisibility(View.GONE);
		
		String cacheName;
		// Assembler saves and ship saves are cached under different file names, chosen by the
		// isAssembler intent extra.
		if (isAssembler) {
			cacheName = "upload.cache.ass";
		} else {
			cacheName = "upload.cache.ship";
		}
		
		saveData = IUtil.readSD(getApplicationContext(), cachePath + cacheName);
		
		shipNameEditText.setText(shipName);
		
		// Login is not forced here: this screen stays open behind LoginActivity, and onResume
		// rereads the flag when the user comes back.
		if (!isLogin) {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			ShowToast(getResources().getString(R.string.needLogin)); 
		}
	}
	
	@Override
	protected void onResume() {
		isLogin = IUtil.isLogin(settings);
		super.onResume();
	}
	
	public void onUploadButtonClick(View v) {
		// A visible progress bar means a request is still pending, so repeated taps cannot post
		// the same save twice.
		if (loading.getVisibility() == View.VISIBLE) {
			return;
		}
		shipName = shipNameEditText.getText().toString();
		saleIcon = saleEditText.getText().toString();
		String describeString = describeEditText.getText().toString();
		
		String isPrivateString;
		if (privateSwitch.isChecked()) {
			isPrivateString = "1";
		} else {
			isPrivateString = "0";
		}
		
		String version = IUtil.getVersionName(getApplicationContext());
		Log.e(debugTag, "isPrivate:" + isPrivateString);
		
		String pngCode = convertBitmapToString(bmp);
		if (isLogin) {
			if (checkUpload()) {		
				String url = "https://api.example/saves/";
				TpHttpManager hp= new TpHttpManager(getApplicationContext(), url);
				MfPostParam param = new MfPostParam();
				
				// Missing credentials fall back to the literal text null, which is sent as is; the
				// server decides whether they are accepted.
				String userIdString = settings.getString("userId", "null");
				String codeString = settings.getString("code", "null");
				param.addParam("uid", userIdString);
				param.addParam("code", codeString);
				param.addParam("shipName", shipName);
				param.addParam("isAssembler", isAssembler?1:0);
				param.addParam("describe", describeString);
				param.addParam("version", version);
				param.addParam("isPrivate", isPrivateString);
				param.addParam("ship", saveData);
				param.addParam("sale", saleIcon);
				param.addParam("png", pngCode);
				
				hp.setTpPost("ApiSaves", "uploadCon.html", param);
				hp.setHttpListener(new GetUploadHttpResponse());
				hp.send();
				// Shown only after send, and hidden again by either callback of
				// GetUploadHttpResponse.
				loading.setVisibility(View.VISIBLE);
			}
		} else {
			ShowToast(getResources().getString(R.string.needLogin));
			// don't do upload
		}
	}
	
	/**
	 * Encodes as PNG, where the quality value has no effect because the format is lossless, then
	 * as Base64 with DEFAULT flags, which wraps the output into lines.
	 */
	public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
	
	private boolean checkUpload() {
		// Default names are refused so an uploaded save carries a name the user chose; a match
		// shows the unname toast and stops the upload.
		if (shipName.equals("unname") || shipName.equals("Last Ship")) {
			ShowToast(getResources().getString(R.string.uploadship_unname));
			return false;
		}
		// A save whose text contains "w":2,"h":2 anywhere is treated as an empty ship and rejected
		// with the empty toast.
		String jsonTitle = "\"w\":2,\"h\":2";
		if (saveData.contains(jsonTitle)) {
			ShowToast(getResources().getString(R.string.uploadship_empty)); 
			return false;
		}
		return true;
	}
	
	public void onCancelButtonClick(View v) {
		finish();
	}
	
	public void onCloseButtonClick(View v) {
		finish();
	}
	
	private void ShowToast(String msg) {
		Toast t = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
		t.show();
	}
	
	class GetUploadHttpResponse extends TpHttpListener {
		@Override
		public void onPostResponse(TpHttpManager hp) {
			loading.setVisibility(View.GONE);
			
			// Only the message reaches the user; the numeric result is just logged, so success and
			// failure differ only in the text shown.
			int res = hp.jsonGetInt("result");
			String msg = hp.jsonGetString("msg");
			
			ShowToast(msg);
			Log.e(debugTag, "res:" + res);
		}
		
		@Override
		public void onResponseError(TpHttpManager hp, int errCode) {
			ShowToast(errCode + ":" + hp.getErrorMsg(errCode));
			Log.e(debugTag, hp.getErrorMsg(errCode));
			loading.setVisibility(View.GONE);
		}
	}
}
