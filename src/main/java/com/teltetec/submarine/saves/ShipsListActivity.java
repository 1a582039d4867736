/*
 * Shows one page of shared ship or assembler saves fetched from the server, newest or hottest
 * first, with paging, a retry panel and a banner ad. Every page change goes through callHttp,
 * whose GET response refills the parallel arrays indexed by cell number and sets shipsCount, the
 * value the adapter reports. For each row a separate image request is then sent, and its response
 * is matched back to the row by index and ship id before the thumbnail is drawn. setHottest also
 * calls callHttp, so creation sends one list request from there and another from initShipsList.
 */
package com.teltetec.submarine.saves;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetec.submarine.R;
import com.teltetec.submarine.mfTableView.MfListAdapter;
import com.teltetec.submarine.mfTableView.MfListView;
import com.teltetec.submarine.tool.GDTManager;
import com.teltetec.submarine.tool.IUtil;
import com.teltetec.submarine.tpHttp.TpHttpListener;
import com.teltetec.submarine.tpHttp.TpHttpManager;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

public class ShipsListActivity extends Activity{
	
	private final static String debugTag = "ShipsListActivity";
	
	private MfListView shipsList;
	
	/**
	 * Number of cells on the current page; the parallel arrays below are all allocated with this
	 * length in onGetResponse.
	 */
	private int shipsCount;
	private int page;
	private int[] shipsId;
	private String[] shipsTitle;
	private String[] author;
	private String[] download;
	private String[] favour;
	private String[] reply;
	
	private LinearLayout pagesContainer;
	private RelativeLayout pointrefresh;
	private EditText pageEditText;
	private boolean isHottest, isAssembler;
	private ProgressBar loading;
	private ScrollView scrollView;
	private Button newestButton, hottestButton, jumpButton;
	
	// AD activity
	private NativeExpressADView adView;
	private NativeExpressAD nativeExpressAD;
	private ViewGroup nativeADContainer;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ships_list);
		
		loading = (ProgressBar) findViewById(R.id.pb_shipsList_loading);
		pagesContainer = (LinearLayout) findViewById(R.id.ll_shipsList_pages);
		pointrefresh = (RelativeLayout) findViewById(R.id.rl_shipsList_pointrefresh);
		scrollView = (ScrollView) findViewById(R.id.sv_shipsList);
		
		pageEditText = (EditText) findViewById(R.id.et_shipsList_page);
		newestButton = (Button) findViewById(R.id.btn_shipsList_newest);
		hottestButton = (Button) findViewById(R.id.btn_shipsList_hotest);
		jumpButton = (Button) findViewById(R.id.btn_shipsList_jump);
		
		page = 1;
		isHottest = false;

		isAssembler = getIntent().getBooleanExtra("isAssembler", false);
		
		setHottest(false);
		
		initShipsList();
		
		loadAD();
	}
	
	private void loadAD() {
		String bannerPId = "YOUR_GDT_BANNER_POS_ID";
		ViewGroup container = (ViewGroup) findViewById(R.id.fl_shipsList_bannerContainer);
		GDTManager.showBanner(this, bannerPId, container, 0);
	}
	
	private void initShipsList() {
		LinearLayout listContainer = (LinearLayout) findViewById(R.id.ll_shipsList_container);
		shipsList = new MfListView(this.getApplicationContext(), listContainer);
		shipsList.setMfListAdapter(new ShipsListViewAdapter());
		shipsList.update();
		
		callHttp();
	}
	
	private void callHttp() {
		// Keeps the page box in step with the page actually requested.
		pageEditText.setText(page + "");
		
		String apiCon = "shipsListCon.html?";
		// For page 2 of the hottest ships this yields
		// shipsListCon.html?page=2&isAssembler=0&isHottest=1.
		String param = "page=" + page + "&isAssembler=" + (isAssembler?1:0) + "&isHottest=" + (isHottest?1:0);

		apiCon += param;
		TpHttpManager hp = new TpHttpManager(getApplicationContext(), "http://api.example/saves/");
		hp.setTpGet("ApiSaves", apiCon);
		hp.setHttpListener(new GetShipsListHttpResponse());
		hp.send();
		loading.setVisibility(View.VISIBLE);
		// Before the first page has arrived, both the paging bar and the retry panel are hidden;
		// afterwards the paging bar stays visible while loading.
		showPointrefresh(false, shipsCount <= 0);
	}
	
	public void onJumpButtonClick(View v) {
		try {
			// Non-numeric text and values below one both fall back to page one; e.g. abc and 0
			// each load page 1, while 3 loads page 3.
			page = Integer.parseInt(pageEditText.getText().toString());
		} catch (NumberFormatException e) {
			page = 1;
		}
		if (page < 1) page = 1;
		
		callHttp();
	}
	
	public void onPreButtonClick(View v) {
		if (page > 1) {page--; callHttp();}
		else ShowToast("已经是第一页了");
	}
	
	public void onNextButtonClick(View v) {
		// A page counted with fewer than 8 cells is taken as the last one; e.g. shipsCount 5 shows
		// the last-page toast, and 8 advances to the next page.
		if (shipsCount < 8) ShowToast("已经是最后一页了");
		else {page++;callHttp();}
	}
	
	public void onPointrefreshButtonClick(View v) {
		if (page < 1) page = 1;
		callHttp();
	}
	
	/**
	 * isNull hides both controls; otherwise need chooses between the retry panel and the paging
	 * bar, so exactly one of them is shown.
	 */
	private void showPointrefresh(boolean need, boolean isNull) {
		if (isNull) {
			pointrefresh.setVisibility(View.GONE);
			pagesContainer.setVisibility(View.GONE);
		} else {
			if (need) {
				pointrefresh.setVisibility(View.VISIBLE);
				pagesContainer.setVisibility(View.GONE);
			} else {
				pointrefresh.setVisibility(View.GONE);
				pagesContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class ShipsListViewAdapter implements MfListAdapter {

		@Override
		public int getCellViewCount(int listId) {
			return shipsCount;
		}

		/**
		 * Reads row cellId from the arrays filled in onGetResponse, so it must only be asked for
		 * indices below shipsCount.
		 */
		@Override
		public View setCellView(ViewGroup container, int listId, int cellId) {
			View v = View.inflate(getApplicationContext(), R.layout.list_cell_ship, null);
			
			TextView shipTitleTV = (TextView) v.findViewById(R.id.tv_shipCell_cell_title);
			TextView authorTV = (TextView) v.findViewById(R.id.tv_shipCell_cell_author);
			TextView otherTV = (TextView) v.findViewById(R.id.tv_shipCell_cell_download);
			
			String downloadString = getResources().getText(R.string.shipsList_download) + download[cellId];
			String favourString = getResources().getText(R.string.shipsList_favour) + favour[cellId];
			String replyString = getResources().getText(R.string.shipsList_reply) + reply[cellId];
			
			shipTitleTV.setText(shipsTitle[cellId]);
			authorTV.setText(author[cellId]);
			otherTV.setText(downloadString + "  " + favourString + "  " + replyString);
			
			// The row index is stored on the container so OnShipCellClickListener can find the
			// ship without keeping per-row state.
			container.setTag(cellId);
			container.setOnClickListener(new OnShipCellClickListener());
			
			container.addView(v);
			return v;
		}
	}
	
	class OnShipCellClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The tag comes from setCellView, the only place in this code that attaches this
			// listener, so it is always an Integer row index.
			int cellId = (Integer) v.getTag();
			Intent intent = new Intent(getApplicationContext(), ShipContentActivity.class);
			intent.putExtra("title", shipsTitle[cellId]);
			intent.putExtra("shipId", shipsId[cellId]);
			startActivity(intent);
		}
	}
	
	class GetShipsListHttpResponse extends TpHttpListener {
		@Override
		public void onGetResponse(TpHttpManager hp) {
			// The cell count is the JSON array length plus one; the loop below reads that many
			// indices.
			shipsCount = hp.jsonArrGetLength() + 1;
			
			shipsList.setCellCount(shipsCount);
			shipsId = new int[shipsCount];
			shipsTitle = new String[shipsCount];
			author = new String[shipsCount];
			download = new String[shipsCount];
			favour = new String[shipsCount];
			reply = new String[shipsCount];
			
			loading.setVisibility(View.GONE);
			
			Log.e(debugTag, "shipsCount:" + shipsCount);
			
			for (int i = 0; i < shipsCount; i++) {
				String jsonTitle = "create_time";
				// A row whose create_time text contains No value stops the fill: the list is
				// emptied and the method returns before the update, paging and scrolling steps
				// below.
				if (hp.jsonArrGetString(jsonTitle, i).contains("No value")) {
					shipsList.setCellCount(0);
					return;
				} else {
					int shipId = hp.jsonArrGetInt("ID", i);
					shipsId[i] = shipId;
					shipsTitle[i] = hp.jsonArrGetString("title", i);
					author[i] = hp.jsonArrGetString("username", i);
					download[i] = hp.jsonArrGetString("download", i);
					favour[i] = hp.jsonArrGetString("favour", i);
					reply[i] = hp.jsonArrGetString("reply", i);
					
					// fetch the thumbnail of this cell
					TpHttpManager hb = new TpHttpManager(getApplicationContext(), "http://api.example/saves/");
					hb.setTpGetImage("ApiSaves", "shipPngCon?id=" + shipId);
					hb.setHttpListener(new GetShipPngHttpResponse());
					// The int tag records the row index and the string tag the ship id;
					// GetShipPngHttpResponse reads both back to reject stale images.
					hb.setTag(i);
					hb.setTag("" + shipId);
						
					hb.send();
				}			
			}
			shipsList.update();
			showPointrefresh(false, false);
			
			// A new page starts at the top instead of keeping the previous scroll position.
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			
			setJumpButtonState(false);
		}
		
		@Override
		public void onResponseError(TpHttpManager hp, int errCode) {
			ShowToast(errCode + ":" + hp.getErrorMsg(errCode));
			Log.e(debugTag, hp.getErrorMsg(errCode));
			loading.setVisibility(View.GONE);
			setJumpButtonState(true);
			// With no ships loaded, the retry panel takes the place of the empty list; otherwise
			// the paging bar stays, so the old page can still be navigated.
			showPointrefresh(shipsCount <= 0, false);
		}
	}
	
	class GetShipPngHttpResponse extends TpHttpListener {
		@Override
		public void onGetImageResponse(TpHttpManager hp, Bitmap bmp) {
			// cellId is the row index from the int tag; with the id check below, an image
			// requested for id 120 in row 3 is dropped once row 3 holds id 95 after a page change.
			int cellId = hp.getIntegerTag();
			// a thumbnail of a page that has since been replaced
			if (cellId >= shipsId.length || !hp.getStringTag().equals("" + shipsId[cellId])) return;
			View shipsListView = shipsList.getCellView(cellId);
			ImageView imageView = (ImageView) shipsListView.findViewById(R.id.iv_shipCell_png);
			
			imageView.setImageBitmap(IUtil.scaleImg(bmp));
			
			// An arriving thumbnail restores the jump label after an earlier failure switched it
			// to refresh.
			setJumpButtonState(false);
		}
		
		@Override
		public void onResponseError(TpHttpManager hp, int errCode) {
			ShowToast(errCode + ":" + hp.getErrorMsg(errCode));
			Log.e(debugTag, hp.getErrorMsg(errCode));
			setJumpButtonState(true);
			showPointrefresh(shipsCount <= 0, false);
		}
	}
	
	public void onCloseButtonClick(View v) {
		finish();
	}
	
	/**
	 * Changing the sort order keeps the current page number and reloads that page at once.
	 */
	private void setHottest(boolean on) {
		isHottest = on;
		
		if (on) {		
			hottestButton.setBackground(getResources().getDrawable(R.drawable.button_style_1));
			newestButton.setBackground(getResources().getDrawable(R.drawable.button_style_2));
		} else {	
			hottestButton.setBackground(getResources().getDrawable(R.drawable.button_style_2));
			newestButton.setBackground(getResources().getDrawable(R.drawable.button_style_1));
		}
		callHttp();
	}
	
	public void onSearchButtonClick(View v) {
		Intent intent = new Intent(getApplicationContext(), SearchShipsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * true labels the jump button as refresh after a failed request; false restores the jump
	 * label.
	 */
	private void setJumpButtonState(boolean isRefresh) {
		if (isRefresh)
			jumpButton.setText(R.string.shipsList_refresh);
		else
			jumpButton.setText(R.string.shipsList_jump);
	}
	
	public void onNewestButtonClick(View v) {
		setHottest(false);
	}
	
	public void onHotestButtonClick(View v) {
		setHottest(true);
	}
	
	private void ShowToast(String msg) {
		Toast t = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
		t.show();
	}
}
