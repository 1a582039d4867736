/*
 * Shows a wiki menu with a rotating banner fed by the server and buttons that open tutorial and
 * wiki pages in GameWebView. initBanner creates the TpPageView and requests the banner list.
 * BannerHttpResponse turns each returned entry into a TpPageViewInfo, collects them in
 * pageViewInfosList and hands the whole list to tpAutoLoadImages. onDestroy stops the page view
 * that onCreate created.
 */
package com.teltetec.submarine.saves;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltetec.submarine.R;
import com.teltetec.submarine.tool.tpPageView.TpPageView;
import com.teltetec.submarine.tool.tpPageView.TpPageViewInfo;
import com.teltetec.submarine.tpHttp.TpHttpListener;
import com.teltetec.submarine.tpHttp.TpHttpManager;

import java.util.ArrayList;
import java.util.List;

public class WikiActivity extends Activity{
	private static final String debugTag = "WikiActivity";
	private TpPageView tpPageView;
	private List<TpPageViewInfo> pageViewInfosList;
	private ProgressBar loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wiki);
	    loading=(ProgressBar) this.findViewById(R.id.pb_wiki_loading);
	    // The spinner is hidden at once, and nothing here turns it back on.
	    loading.setVisibility(View.GONE);
	    initBanner();
	}
	
	void initBanner(){
		FrameLayout fl = (FrameLayout)findViewById(R.id.pv_wiki_bander);
		tpPageView = new TpPageView(getApplicationContext(), fl);
		// The rotation interval is set before any pages are loaded.
		tpPageView.setPVChangeSecond(10);
		// Filled only by the banner response, so it stays empty if the request fails.
		pageViewInfosList = new ArrayList<TpPageViewInfo>();
		
		TpHttpManager hm = new TpHttpManager(getApplicationContext(), "http://scraft.example/scraft/");
		hm.setTpGet("ApiWiki", "getBander.html");
		Log.e(debugTag, "url:getBander");
		hm.setHttpListener(new BannerHttpResponse());
		hm.send();
	}
	
	private void ShowToast(String txt){
		Toast.makeText(getApplication(), txt, Toast.LENGTH_SHORT).show();
	}
	
	public void onTutorialButtonClick(View v){
		// Each button opens GameWebView with a title, a URL and isShowMenu false; only the URL's
		// id or path differs between them.
		Intent i = new Intent(getApplicationContext(), GameWebView.class);
		i.putExtra("title", "初级教程");
		i.putExtra("url", "http://scraft.example/scraft/index.php/WebTutorial/block.html?id=1");
		i.putExtra("isShowMenu",false);
		startActivity(i);
	}
	
	public void onAdvtutorialButtonClick(View v){
		Intent i = new Intent(getApplicationContext(), GameWebView.class);
		i.putExtra("title", "初级教程");
		i.putExtra("url", "http://scraft.example/scraft/index.php/WebTutorial/block.html?id=2");
		i.putExtra("isShowMenu",false);
		startActivity(i);
	}
	
	public void onBlockswikiButtonClick(View v){
		Intent i = new Intent(getApplicationContext(), GameWebView.class);
		i.putExtra("title", "方块百科");
		i.putExtra("url", "http://scraft.example/scraft/index.php/WebWiki/index.html");
		i.putExtra("isShowMenu",false);
		startActivity(i);
	}
	
	public void onOtherButtonClick(View v){
		Intent i = new Intent(getApplicationContext(), GameWebView.class);
		i.putExtra("title", "初级教程");
		i.putExtra("url", "http://scraft.example/scraft/index.php/WebTutorial/block.html?id=3");
		i.putExtra("isShowMenu",false);
		startActivity(i);
	}
	

	public void onCloseButtonClick(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// tpPageView is always set by initBanner during onCreate, so it is non-null here; it is
		// stopped before super.onDestroy().
		tpPageView.stop();
		super.onDestroy();
	}
	
	

	class BannerHttpResponse extends TpHttpListener{
		@Override
		public void onGetResponse(TpHttpManager hm) {
			Log.e(debugTag, "BanderHttpResponse:"+hm.getHttpResult());
			
			// The entry count is one above jsonArrGetLength(); each index i reads the ID, rank,
			// img, onClickUrl and title fields into one TpPageViewInfo.
			int count = hm.jsonArrGetLength() + 1;
			Log.e(debugTag, "count:"+count);
			for(int i=0;i<count;i++){
				TpPageViewInfo pv = new TpPageViewInfo();
				pv.id = hm.jsonArrGetInt("ID", i);
				pv.rank = hm.jsonArrGetInt("rank", i);
				pv.netImagesName = hm.jsonArrGetString("img", i);
				pv.onClickUrl = hm.jsonArrGetString("onClickUrl", i);
				pv.title = hm.jsonArrGetString("title", i);
				Log.e(debugTag, "rank:"+pv.rank);
				
				pageViewInfosList.add(pv);
			}
			
			// Images are requested only after every entry has been added to the list.
			tpPageView.tpAutoLoadImages(pageViewInfosList);
		}
		
		@Override
		public void onResponseError(TpHttpManager hm, int errorCode) {
			// On failure the banner stays empty; the error is logged and shown in a toast with its
			// code.
			Log.e(debugTag, hm.getErrorMsg(errorCode));
			ShowToast("BanderHttpResponse"+errorCode + ":" + hm.getErrorMsg(errorCode));
		}
	}
}
