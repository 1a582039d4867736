/*
 * Shows a paged list of ship entries from a remote search that reruns whenever the search box
 * holds non-empty text. Each request in callHttp posts the stored user id and code, then
 * GetShipsListHttpResponse fills six parallel arrays indexed by row and rebuilds the list. It also
 * starts one thumbnail request per row, and those answers come back to GetShipPngHttpResponse. The
 * paging buttons and the search listener all change page or searchKeyword before calling callHttp.
 * The shared shipsCount decides whether the refresh area, the paging bar or neither is shown.
 */
package com.teltetec.submarine.saves;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * Every field below is used on the main thread by the view callbacks and the HTTP listeners.
 */
public class SearchShipsActivity extends Activity {
	// 手机设备登陆信息储存在此
	private SharedPreferences settings;
	// 用户状态
	private boolean isLogin;

	private ProgressBar loading;

	/** shipsList 相关 */
	// 列表本体
	private MfListView shipsList;

	// 船数量
	private int shipsCount;

	/** shipsList数据缓冲 */
	private int shipsId[];
	/**
	 * shipsId through reply are parallel arrays. They are replaced together on each list response,
	 * and index i in each belongs to row i of shipsList.
	 */
	private String shipsTitle[];
	private String author[];
	private String download[];
	private String favour[];
	private String reply[];

	// 当前页数
	private int page;

	private LinearLayout pagesContainer;

	// 点击刷新
	private RelativeLayout pointrefresh;

	// 页数输入框
	private EditText pageEditText;

	// 跳转Button
	private Button jumpButton;

	private final static String debugTag = "SearchShipsActivity";

	// 动态List的ScrollView
	private ScrollView scrollView;

	private ViewGroup bannerContainer;

	// 标题
	private TextView titleTextView;
	// 搜索输入框
	private EditText editText;
	// 搜索关键词
	private String searchKeyword = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ships_list);

		settings = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);

		isLogin = IUtil.isLogin(settings);

		loading = (ProgressBar) findViewById(R.id.pb_tesu_shipsList_loading);

		pagesContainer = (LinearLayout) findViewById(R.id.ll_tesu_shipsList_pages);

		pointrefresh = (RelativeLayout) findViewById(R.id.rl_tesu_shipsList_pointrefresh);

		scrollView = (ScrollView) findViewById(R.id.sv_tesu_shipsList);

		pageEditText = (EditText) findViewById(R.id.et_tesu_shipsList_page);

		jumpButton = (Button) findViewById(R.id.btn_tesu_shipsList_jump);

		titleTextView = (TextView) findViewById(R.id.tv_tesu_shipsList_title);

		editText = (EditText) findViewById(R.id.et_search_search);

		// 监听编辑器改动
		editText.addTextChangedListener(new EditorChangeListener());

		// Set before initShipsList because that method sends the first request at once, with an
		// empty keyword.
		page = 1;

		initShipsList();

		bannerContainer = (ViewGroup) findViewById(R.id.fl_tesu_shipsList_bannerContainer);

		GDTManager.showBanner(this, "YOUR_GDT_BANNER_ID", bannerContainer, 0);
	}

	/**
	 * Binds the adapter to the container view and then starts the first request. An adapter update
	 * before any response reads shipsCount as 0.
	 */
	private void initShipsList() {
		/** shipsListViewContainer ViewAdapter相关 */

		LinearLayout myShipsContainer = (LinearLayout) findViewById(R.id.ll_tesu_shipsList_container);

		shipsList = new MfListView(getApplicationContext(), myShipsContainer);

		shipsList.setMfListAdapter(new ShipsListViewAdapter());

		shipsList.update();

		callHttp();
	}

	/** shipsListViewCell属于 Adapter */
	// 设置View
	class ShipsListViewAdapter implements MfListAdapter {

		public ShipsListViewAdapter() {
		}

		@Override
		public int getCellViewCount(int groupNum) {
			// The list asks for this many cells; it is 0 before the first response.
			return shipsCount;
		}

		@Override
		public View setCellView(ViewGroup fatherViewGroup, int groupNum,
				int cellNum) {
			View returnView = View.inflate(getApplicationContext(),
					R.layout.list_cell_ship, null);

			TextView cellTitle = (TextView) returnView
					.findViewById(R.id.tv_shipCell_cell_title);
			TextView cellAuthor = (TextView) returnView
					.findViewById(R.id.tv_shipCell_cell_author);
			TextView cellDownload = (TextView) returnView
					.findViewById(R.id.tv_shipCell_cell_download);

			String downloadStr = getResources().getText(
					R.string.shipsList_download)
					+ download[cellNum];

			String favourStr = getResources().getText(
					R.string.shipsList_favour)
					+ favour[cellNum];

			String replyStr = getResources().getText(R.string.shipsList_reply)
					+ reply[cellNum];

			cellTitle.setText(shipsTitle[cellNum]);
			cellAuthor.setText(author[cellNum]);

			cellDownload.setText(downloadStr + "  " + favourStr + "  "
					+ replyStr);

			// The row index is kept as the tag of the parent group, so OnShipCellClickListener can
			// find the row's title and id in the arrays.
			fatherViewGroup.setTag(cellNum);
			fatherViewGroup.setOnClickListener(new OnShipCellClickListener());
			fatherViewGroup.addView(returnView);

			return returnView;
		}

	}

	class OnShipCellClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads the index that setCellView stored on the clicked group.
			int cellId = (Integer) v.getTag();

			Intent startIntent = new Intent(getApplicationContext(),
					ShipContentActivity.class);

			/*
			 * title 船标题 shipId 船id
			 */

			startIntent.putExtra("title", shipsTitle[cellId]);
			startIntent.putExtra("shipId", shipsId[cellId]);

			startActivity(startIntent);
		}
	}

	/** Adapter end */

	private void callHttp() {
		// Echoes the current page into the page box so a later jump starts from the shown value.
		pageEditText.setText("" + page);

		MfPostParam mpp = new MfPostParam();
		/*
		 * userId 用户Id
		 */
		String userId = settings.getString("userId", "null");
		/*
		 * code 用户登陆凭证
		 */
		String code = settings.getString("code", "null");
		
		mpp.addParam("uid", userId);
		mpp.addParam("code", code);

		TpHttpManager tpHttpManager = new TpHttpManager(
				getApplicationContext(), "https://ships.example/app/");

		// The keyword is URL-encoded into the query while uid and code go in the POST body. For
		// example, keyword "a b" on page 2 gives keyword=a%20b&page=2.
		tpHttpManager.setTpPost("ApiSaves", "searchShipListCon.html?keyword="
				+ Uri.encode(searchKeyword) + "&page=" + page, mpp);

		tpHttpManager.setHttpListener(new GetShipsListHttpResponse());

		tpHttpManager.send();

		loading.setVisibility(View.VISIBLE);

		// With no rows loaded yet, both the refresh area and the paging bar are hidden while
		// loading. Otherwise the paging bar stays visible.
		showPointrefresh(false, (shipsCount > 0) ? false : true);
	}

	class GetShipsListHttpResponse extends TpHttpListener {
		@Override
		public void onPostResponse(TpHttpManager mTpHttpManager) {
			// The count is the array length plus one, and the cell count and all six buffers are
			// sized from it.
			shipsCount = mTpHttpManager.jsonArrGetLength() + 1;
			// 设置Cell数量
			shipsList.setCellCount(shipsCount);

			/*
			 * 初始化数据缓冲器
			 */

			shipsId = new int[shipsCount];
			shipsTitle = new String[shipsCount];
			author = new String[shipsCount];
			download = new String[shipsCount];
			favour = new String[shipsCount];
			reply = new String[shipsCount];

			loading.setVisibility(View.GONE);

			Log.e(debugTag, "shipsCount:" + shipsCount);

			// A count of 1 whose raw body is exactly the success marker means no results, so the
			// fill loop is skipped.
			if (shipsCount == 1) {
				String result = mTpHttpManager.getHttpResult();
				if (result.equals("[{\"Successed\":\"Successed\"}]")) {
					shipsCount = 0;
				}
			}

			// 设置Cell内容
			for (int i = 0; i < shipsCount; i++) {
				String create_time = mTpHttpManager.jsonArrGetString(
						"create_time", i);

				// A row whose create_time reads "No value" ends the fill with an empty list.
				// Paging state, scroll position and the jump button are left as they were.
				if (create_time.contains("No value")) {
					// 没有船只
					shipsList.setCellCount(0);
					return;
				}

				int id = mTpHttpManager.jsonArrGetInt("ID", i);

				shipsId[i] = id;

				shipsTitle[i] = mTpHttpManager.jsonArrGetString("title", i);
				author[i] = mTpHttpManager.jsonArrGetString("username", i);
				download[i] = mTpHttpManager.jsonArrGetString("download", i);
				favour[i] = mTpHttpManager.jsonArrGetString("favour", i);
				reply[i] = mTpHttpManager.jsonArrGetString("reply", i);

				/*
				 ****************** 获取小图片 *******************
				 */

				TpHttpManager pngHttpManager = new TpHttpManager(
						getApplicationContext(), "http://ships.example/app/");

				pngHttpManager.setTpGetImage("ApiSaves", "shipPngCon?id=" + id);

				pngHttpManager.setHttpListener(new GetShipPngHttpResponse());

				// The request carries two tags, the row index and the id as text, and the
				// thumbnail handler checks both against the current arrays.
				pngHttpManager.setTag(i);
				pngHttpManager.setTag("" + id);

				pngHttpManager.send();
			}

			shipsList.update();

			showPointrefresh(false, false);

			// Each new page starts at the top.
			scrollView.fullScroll(ScrollView.FOCUS_UP);

			setJumpButtonState(false);

			// 恢复编辑器焦点
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
		}

		@Override
		public void onResponseError(TpHttpManager mTpHttpManager, int err_code) {
			// On failure the buffers and count from the last good response stay in place. The
			// refresh area appears only if nothing was ever loaded.
			ShowToast(err_code + ":" + mTpHttpManager.getErrorMsg(err_code));
			Log.e(debugTag, mTpHttpManager.getErrorMsg(err_code));

			loading.setVisibility(View.GONE);

			setJumpButtonState(true);

			showPointrefresh(shipsCount > 0 ? false : true, false);
		}

	}

	class GetShipPngHttpResponse extends TpHttpListener {
		@Override
		public void onGetImageResponse(TpHttpManager mTpHttpManager, Bitmap bm) {
			// Thumbnails can arrive after a newer list response has replaced the arrays. The index
			// bound and the id text together reject those. For example, index 5 with only 3 rows
			// now, or id "42" where the slot now holds 57.
			int shipNum = mTpHttpManager.getIntegerTag();
			// a thumbnail of a page that has since been replaced
			if (shipNum >= shipsId.length || !mTpHttpManager.getStringTag().equals("" + shipsId[shipNum])) {
				return;
			}
			ImageView shipPng = (ImageView) shipsList.getCellView(shipNum)
					.findViewById(R.id.iv_shipCell_png);
			// The bitmap is scaled before it is shown in the row that shipNum points to.
			bm = IUtil.scaleImg(bm);
			shipPng.setImageBitmap(bm);

			setJumpButtonState(false);
		}

		@Override
		public void onResponseError(TpHttpManager mTpHttpManager, int err_code) {
			ShowToast(err_code + ":" + mTpHttpManager.getErrorMsg(err_code));
			Log.e(debugTag, mTpHttpManager.getErrorMsg(err_code));

			setJumpButtonState(true);

			showPointrefresh(shipsCount > 0 ? false : true, false);
		}

	}

	public void onJumpButtonClick(View v) {
		String pageStr = pageEditText.getText().toString();

		// A page box that does not parse stays at 1, so "abc" and "" both load page 1.
		page = 1;

		try {
			page = Integer.parseInt(pageStr);
		} catch (NumberFormatException e) {
		}

		// Zero or negative input, such as "-3", is raised to 1.
		if (page < 1) {
			page = 1;
		}

		callHttp();
	}

	public void onPreButtonClick(View v) {
		if (page <= 1) {
			ShowToast("已经是第一页了");
		} else {
			page--;
			callHttp();
		}
	}

	public void onNextButtonClick(View v) {
		// Treats a count under 8 as a short, final page, so no next request is sent.
		if (shipsCount < 8) {
			ShowToast("已经是最后一页了");
		} else {
			page++;
			callHttp();
		}
	}

	public void onPointrefreshButtonClick(View v) {
		// Pressing refresh repeats the current page and keyword.
		if (page < 1) {
			page = 1;
		}
		callHttp();
	}

	// 设置页数状态
	private void showPointrefresh(boolean showRefresh, boolean hideAll) {
		// hideAll wins over showRefresh, so (true, true) still hides both areas.
		if (hideAll) {
			// 隐藏all
			pointrefresh.setVisibility(View.GONE);
			pagesContainer.setVisibility(View.GONE);
		} else if (showRefresh) {
			// 显示刷新
			pointrefresh.setVisibility(View.VISIBLE);
			pagesContainer.setVisibility(View.GONE);
		} else {
			// 显示list
			pointrefresh.setVisibility(View.GONE);
			pagesContainer.setVisibility(View.VISIBLE);
		}
	}

	public void onCloseButtonClick(View v) {
		finish();
	}

	/**
	 * The button reads "refresh" after an error and "jump" after a success.
	 */
	private void setJumpButtonState(boolean toRefresh) {
		if (toRefresh) {
			jumpButton.setText(R.string.shipsList_refresh);
		} else {
			jumpButton.setText(R.string.shipsList_jump);
		}
	}

	private void ShowToast(String text) {
		Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
	}

	class EditorChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every character change sends a new request for the whole text, starting from the
			// current page. Clearing the box sends nothing, but the empty keyword is used by the
			// next paging request.
			searchKeyword = s.toString();

			if (searchKeyword.isEmpty()) {
				return;
			}
			callHttp();
		}

	}
}
