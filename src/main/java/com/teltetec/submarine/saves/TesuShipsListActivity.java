/*
 * Shows one page of ship saves from a server list, chosen by the tpFile and title extras, and lets
 * the user page through it. callHttp posts the stored uid and code for the current page.
 * GetShipsListHttpResponse fills parallel arrays (ids, titles, authors, counts) sized by
 * shipsCount, resizes the MfListView and starts one image request per row. ShipsListViewAdapter
 * builds each row from those arrays, and GetShipPngHttpResponse puts a thumbnail into its row only
 * if that row still holds the same ship id. The jump, previous, next and retry handlers all share
 * the page field and end in callHttp.
 */
package com.teltetec.submarine.saves;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.teltetec.submarine.tpHttp.MfPostParam;
import com.teltetec.submarine.tpHttp.TpHttpListener;
import com.teltetec.submarine.tpHttp.TpHttpManager;

public class TesuShipsListActivity extends Activity{
	private static final String debugTag = "TesuShipsListActivity";
	private SharedPreferences settings;
	
	private ProgressBar loading;
	private LinearLayout pagesContainer;
	private RelativeLayout pointrefresh;
	private ScrollView scrollView;
	private boolean isLogin;
	
	
	private EditText pageEditText;
	private Button jumpButton;
	private TextView titleTextView;
	
	
	private MfListView shipsList;
	
	private ViewGroup bannerContainer;
	
	private String tpFile;
	private String title;
	
	/*	页数	*/
	private int page;

	
	/**
	 * Number of rows from the last list response, 0 until the first response arrives; the next
	 * button and the refresh-panel logic both read it, and every array below is sized to it.
	 */
	private int shipsCount;
	private int[] shipsId;
	private String[] shipsTitle;
	private String[] author;
	private String[] download;
	private String[] favour;
	private String[] reply;
	
	
	
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tesu_ships_list);
		// Private preferences holding the login state and the userId and code values sent with
		// each list request.
		this.settings = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
		this.isLogin = IUtil.isLogin(this.settings);
		
		
		// Prefix that callHttp puts before the page number in every list request.
		this.tpFile = getIntent().getStringExtra("tpFile");
		this.title = getIntent().getStringExtra("title");
		
		
		this.loading = (ProgressBar)findViewById(R.id.pb_tesu_shipsList_loading);
		this.pagesContainer = (LinearLayout)findViewById(R.id.ll_tesu_shipsList_pages);
		this.pointrefresh = (RelativeLayout)findViewById(R.id.rl_tesu_shipsList_pointrefresh);
		this.scrollView = (ScrollView)findViewById(R.id.sv_tesu_shipsList);
		
		this.pageEditText = (EditText)findViewById(R.id.et_tesu_shipsList_page);
		this.jumpButton = (Button)findViewById(R.id.btn_tesu_shipsList_jump);
		
		this.titleTextView = (TextView)findViewById(R.id.tv_tesu_shipsList_title);
		this.titleTextView.setText(this.title);
		
		// Pages count from 1; the jump and retry handlers clamp lower values back to it.
		this.page = 1;
		
		initShipsList();
		
		GDTManager.showBanner(this, "YOUR_GDT_BANNER_ID", (ViewGroup) findViewById(R.id.fl_tesu_shipsList_bannerContainer), 0);
	}
	
	private void initShipsList(){
		LinearLayout container = (LinearLayout)findViewById(R.id.ll_tesu_shipsList_container);
		this.shipsList = new MfListView(getApplicationContext(),  container);
		shipsList.setMfListAdapter(new ShipsListViewAdapter());
		// First drawn while shipsCount is still 0, so the list starts empty until callHttp's
		// response arrives.
		shipsList.update();
		
		callHttp();
	}
	
	/*	请求当前页的列表	*/
	private void callHttp(){
		// Mirrors the current page into the edit box, so a jump starts from the page being shown.
		this.pageEditText.setText(""+this.page);
		MfPostParam param = new MfPostParam();
		
		// Missing preferences are sent as the text "null" rather than being left out.
		String uid = this.settings.getString("userId", "null");
		String code = this.settings.getString("code", "null");
		param.addParam("uid", uid);
		param.addParam("code", code);
		
		TpHttpManager hm = new TpHttpManager(getApplicationContext(), "https://scraft.example/scraft/");
		// "page=N" is appended straight onto tpFile with no separator, so the extra must supply
		// everything before it; for example, page 3 adds "page=3".
		hm.setTpPost("ApiSaves", this.tpFile+"page="+this.page, param);
		hm.setHttpListener(new GetShipsListHttpResponse());
		hm.send();
		
		this.loading.setVisibility(View.VISIBLE);
		// Before the first response shipsCount is 0, so both the retry panel and the page buttons
		// are hidden; after that the page buttons stay visible while loading.
		showPointrefresh(false, this.shipsCount<=0);
	}
	
	
	/*	跳转按钮	*/
	public void onJumpButtonClick(View v){
		try{
			// Non-numeric text such as "abc" becomes page 1, and "0" or "-3" are raised to 1 by
			// the check below.
			this.page = Integer.parseInt(pageEditText.getText().toString());
		}catch(NumberFormatException e){
			this.page = 1;
		}
		if(this.page < 1){
			this.page = 1;
		}
		callHttp();
	}
	
	/*	前一页	*/
	public void onPreButtonClick(View v){
		if(this.page <= 1){
			ShowToast("已经是第一页了");
		}else{
			this.page--;
			callHttp();
		}
	}
	
	/*	下一页	*/
	public void onNextButtonClick(View v){
		// A page with fewer than 8 rows is treated as the last; for example, shipsCount 5 shows
		// the toast and leaves page unchanged.
		if(this.shipsCount < 8){
			ShowToast("已经是最后一页了");
		}else{
			this.page++;
			callHttp();
		}
	}
	
	/*	重新显示网络请求  */
	public void onPointrefreshButtonClick(View v){
		if(this.page < 1){
			this.page = 1;
		}
		callHttp();
	}
	
	/**
	 * isRefresh takes priority and hides both panels; otherwise isShow picks between the retry
	 * panel and the page buttons.
	 */
	private void showPointrefresh(boolean isShow, boolean isRefresh){
		if(isRefresh){
			this.pointrefresh.setVisibility(View.GONE);
			this.pagesContainer.setVisibility(View.GONE);
			return;
		}
		
		if(isShow){
			this.pointrefresh.setVisibility(View.VISIBLE);
			this.pagesContainer.setVisibility(View.GONE);
		}else{
			this.pointrefresh.setVisibility(View.GONE);
			this.pagesContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void onCloseButtonClick(View v){
		finish();
	}
	
	/**
	 * Only the label changes; onJumpButtonClick requests the typed page either way, so "refresh"
	 * just repeats the request after an error.
	 */
	private void setJumpButtonState(boolean refresh){
		if(refresh){
			this.jumpButton.setText(R.string.shipsList_refresh);
		}else{
			this.jumpButton.setText(R.string.shipsList_jump);
		}
	}
	
	
/****************************************************************************
 * 
 * 
 * 
 * Hp Response
 * 
 * 
 * 
 ****************************************************************************/	
	class GetShipsListHttpResponse extends TpHttpListener{
		@Override
		public void onPostResponse(TpHttpManager hm) {
			/*	初始化控制网络响应的变量	*/
			shipsCount = hm.jsonArrGetLength() + 1;
			// shipsCount, set just above to one more than jsonArrGetLength(), becomes the number
			// of rows the adapter will build.
			shipsList.setCellCount(shipsCount);
			
			// New arrays are made for each response, so late thumbnail replies are compared
			// against the new ids.
			shipsId = new int[shipsCount];
			shipsTitle = new String[shipsCount];
			author= new String[shipsCount];
			download= new String[shipsCount];
			favour= new String[shipsCount];
			reply= new String[shipsCount];
			loading.setVisibility(View.GONE);
			
			/*	遍历列表并为每一项请求图片	*/
			/*	当数据为空的时候，设列表数量为0并返回	*/
			Log.e(debugTag, "shipsCount:"+shipsCount);
			for(int i=0;i<shipsCount;i++){
				String s = hm.jsonArrGetString("create_time", i);
				// A create_time containing "No value" stops parsing: the list shows zero rows and
				// the method returns before update, with the spinner already hidden but the panels
				// and button label left as they were.
				if(s.contains("No value")){
					shipsList.setCellCount(0);
					return;
				}
				int id = hm.jsonArrGetInt("ID", i);
				shipsId[i] = id;
				shipsTitle[i] = hm.jsonArrGetString("title", i);
				author[i] = hm.jsonArrGetString("username", i);
				download[i] = hm.jsonArrGetString("download", i);
				favour[i] = hm.jsonArrGetString("favour", i);
				reply[i] = hm.jsonArrGetString("reply", i);
				
				// One thumbnail request per row; the row index and the ship id are set as tags so
				// the reply can be matched to its row.
				TpHttpManager hm2 = new TpHttpManager(getApplicationContext(), "http://scraft.example/scraft/");
				hm2.setTpGetImage("ApiSaves", "shipPngCon?id="+id);
				hm2.setHttpListener(new GetShipPngHttpResponse());
				hm2.setTag(i);
				hm2.setTag(""+id);
				hm2.send();
			}
			// Rebuilds the rows from the filled arrays through ShipsListViewAdapter, then shows
			// the page buttons, scrolls to the top and restores the jump label.
			shipsList.update();
			
			showPointrefresh(false,false);
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			setJumpButtonState(false);
		}
		@Override
		public void onResponseError(TpHttpManager hm, int errorCode) {
			ShowToast(errorCode + ":" + hm.getErrorMsg(errorCode));
			Log.e(debugTag, hm.getErrorMsg(errorCode));
			loading.setVisibility(View.GONE);
			setJumpButtonState(true);
			// The retry panel appears only when no rows were ever loaded; otherwise the page
			// buttons stay so the current list remains usable.
			showPointrefresh(shipsCount<=0,false);
		}
	}
	
	class GetShipPngHttpResponse extends TpHttpListener{
		@Override
		public void onGetImageResponse(TpHttpManager hm, Bitmap bm) {
			int tag = hm.getIntegerTag();
			// a thumbnail of a page that has since been replaced
			if(tag >= shipsId.length || !hm.getStringTag().equals(""+shipsId[tag])){
				return;
			}
			// The row view is fetched by the same index that setCellView received as cellIndex.
			ImageView png = (ImageView)shipsList.getCellView(tag).findViewById(R.id.iv_shipCell_png);
			bm = IUtil.scaleImg(bm);
			png.setImageBitmap(bm);
			// A successful thumbnail resets the label in case an earlier error switched it to
			// refresh.
			setJumpButtonState(false);
		}
		@Override
		public void onResponseError(TpHttpManager hm, int errorCode) {
			ShowToast(errorCode + ":" + hm.getErrorMsg(errorCode));
			Log.e(debugTag, hm.getErrorMsg(errorCode));
			setJumpButtonState(true);
			// Handled like a list error, except the spinner is left as it is.
			showPointrefresh(shipsCount<=0,false);
		}
	}
	

/****************************************************************************
 * 
 * 
 * 
 * MfListAdapter
 * 
 * 
 * 
 ****************************************************************************/	
	class ShipsListViewAdapter implements MfListAdapter{
		@Override
		public int getCellViewCount(int groupIndex) {
			// setCellView indexes the arrays with cellIndex, so each array must have at least this
			// many entries whenever the list updates.
			return shipsCount;
		}
		@Override
		public View setCellView(ViewGroup container, int groupIndex,
				int cellIndex) {
			View cellView = View.inflate(getApplicationContext(), R.layout.list_cell_ship, null);
			TextView title = (TextView)cellView.findViewById(R.id.tv_shipCell_cell_title);
			TextView author = (TextView)cellView.findViewById(R.id.tv_shipCell_cell_author);
			TextView download = (TextView)cellView.findViewById(R.id.tv_shipCell_cell_download);
			
			// Each count is appended to its localized label, and the three results are joined with
			// two spaces on one line.
			String stringDownload = getResources().getText(R.string.shipsList_download) + TesuShipsListActivity.this.download[cellIndex];
			String stringFavour = getResources().getText(R.string.shipsList_favour) + TesuShipsListActivity.this.favour[cellIndex];
			String stringReply = getResources().getText(R.string.shipsList_reply) + TesuShipsListActivity.this.reply[cellIndex];
			
			title.setText(TesuShipsListActivity.this.shipsTitle[cellIndex]);
			author.setText(TesuShipsListActivity.this.author[cellIndex]);
			download.setText(stringDownload+"  "+stringFavour+"  "+stringReply);
			// The index is stored on the container rather than on cellView, and
			// OnShipCellClickListener reads it back to pick the ship.
			container.setTag(cellIndex);
			container.setOnClickListener(new OnShipCellClickListener());
			container.addView(cellView);
			return cellView;
		}
	}

	
/****************************************************************************
 * 
 * 
 * 
 * onClick
 * 
 * 
 ****************************************************************************/	
	class OnShipCellClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Uses the index set in setCellView to pass that row's title and id to
			// ShipContentActivity.
			int tag = (Integer)v.getTag();
			Intent it = new Intent(getApplicationContext(), ShipContentActivity.class);
			it.putExtra("title", shipsTitle[tag]);
			it.putExtra("shipId", shipsId[tag]);
			startActivity(it);
		}
	}
	
	
/****************************************************************************
 * 
 * 
 * 
 * Tool
 * 
 * 
 ****************************************************************************/
	private void ShowToast(String txt){
		Toast.makeText(getApplication(), txt, Toast.LENGTH_SHORT).show();
	}
}
