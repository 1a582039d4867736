/*
 * Shows one shared ship save and lets the user act on it. On creation it sends separate requests
 * for the ship details, the cover image and the comment list, and, only when logged in, for the
 * favourite and deleted states. Each request is a TpHttpManager whose listener inner class fills
 * the views when its response arrives. The ship-content listener sets author, sale, isAssembler
 * and isLoadFinish, which the download and username handlers read later, so taps made before it
 * answers see the field defaults. The button handlers post favour, delete/restore and comment
 * requests with the stored uid and code, and the download handler saves the response body under
 * the SubmarineCraft folder.
 */
package com.teltetec.submarine.saves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.File;
import java.io.IOException;

public class ShipContentActivity extends Activity {
	/**
	 * Root folder for downloaded saves on external storage, built in onCreate; the download
	 * listener adds "ships/" or "ships3D/" to it.
	 */
	private String sCraftPath;
	private static final String debugTag = "ShipContentActivity";
	private SharedPreferences settings;
	/**
	 * Read from the shared preferences in onCreate and again in each onResume. It gates every POST
	 * request and the login-only buttons.
	 */
	private boolean isLogin;
	/**
	 * Filled from the ship-content response. It picks the download folder, the file extension and
	 * the success text, and stays false until that response arrives.
	 */
	private boolean isAssembler;
	/**
	 * Becomes true only once the ship-content response has set author; until then onUsernameClick
	 * does nothing.
	 */
	private boolean isLoadFinish;
	/**
	 * Set once a comment is sent. It blocks further sends, and it makes the next comment-list
	 * refresh scroll to the bottom.
	 */
	private boolean isSendReply;
	
	private ProgressBar loading;
	private ScrollView scrollView;
	private TextView titleTextView;
	private TextView authorView; 
	private TextView createtimeTextView; 
	private TextView contentTextView; 
	private TextView versionTextView; 
	private TextView isDelTextView; 
	private EditText replyEditText; 
	private ImageView coverImageView; 
	private ImageView favourImageView; 
	private ImageView deleteImageView; 
	private TextView deleteTextView; 
	
	private MfListView replysList;
	private String versionName;
	/**
	 * replyContent, replyAuthor and replytime are parallel arrays indexed by floor, rebuilt on
	 * each comment response. replysCount is the cell count the adapter reports.
	 */
	private String[] replyContent;
	private String[] replyAuthor;
	private String[] replytime;
	private int[] replyId;
	private int replysCount;
	/**
	 * Taken from the ship-content response; a value above 0 makes download require login.
	 */
	private int sale;
	private int shipId;
	private String title;
	private String author;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ship_content);
		// Falls back to 0 when the intent carries no "shipId" extra.
		shipId = getIntent().getIntExtra("shipId", 0);
		title = getIntent().getStringExtra("title");
		this.sCraftPath = Environment.getExternalStorageDirectory().getPath() + "/SubmarineCraft/";
		
		settings = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
		
		isLogin = IUtil.isLogin(settings);
		

		loading = (ProgressBar) findViewById(R.id.pb_shipContent_loading);
		scrollView = (ScrollView) findViewById(R.id.sv_shipContent);
		titleTextView = (TextView) findViewById(R.id.tv_shipContent_title);
		authorView = (TextView) findViewById(R.id.tv_shipContent_author);
		createtimeTextView = (TextView) findViewById(R.id.tv_shipContent_createtime);
		contentTextView = (TextView) findViewById(R.id.tv_shipContent_content);
		versionTextView = (TextView) findViewById(R.id.tv_shipContent_version);
		isDelTextView = (TextView) findViewById(R.id.tv_shipContent_isdel);
		replyEditText = (EditText)findViewById(R.id.et_shipContent_reply);
		coverImageView = (ImageView) findViewById(R.id.iv_shipContent_png); 
		favourImageView = (ImageView) findViewById(R.id.iv_shipContent_favour); 
		deleteImageView = (ImageView) findViewById(R.id.iv_shipContent_delete); 
		deleteTextView = (TextView) findViewById(R.id.tv_shipContent_delete); 
		
		titleTextView.setText(title);
		versionName = IUtil.getVersionName(getApplicationContext());
		
		// Each request below installs its own listener, so the views are filled one at a time as
		// each response comes in. The list is built before its comments are requested so that
		// GetReplyHttpResponse has a replysList to fill.
		callShipHttp();
		initReplysList();
		callFavourHttp();
		callIsDelHttp();
		isLoadFinish = false;
		
		loadAD();
	}
	
	private void loadAD(){
		ViewGroup container = (ViewGroup) this.findViewById(R.id.fl_shipContent_banderContainer);
		GDTManager.showBanner(this ,"YOUR_GDT_BANNER_ID", container, 0);
	}
	
	private void callIsDelHttp() {
		if (isLogin) {
			String modeName = "ApiSaves";
			String file = "shipIsDelCon.html?id="+shipId;
			TpHttpManager httpManager = new TpHttpManager(
					getApplicationContext(), "https://ships.example/api/");
			MfPostParam param = new MfPostParam();
			
			// A missing preference is sent as the literal string "null", not as an empty value.
			String user_id = settings.getString("userId", "null");
			String user_code = settings.getString("code", "null");
			param.addParam("uid", user_id);
			param.addParam("code", user_code);			
			param.addParam("shipId", shipId);
			
			httpManager.setTpPost(modeName, file, param);
			httpManager.setHttpListener(new GetIsDelHttpResponse());
			httpManager.send();
		}
	}
	
	private void callFavourHttp() {
		if (isLogin) {
			String modeName = "ApiSaves";
			String file = "getFavourCon.html?id="+shipId;
			TpHttpManager httpManager = new TpHttpManager(
					getApplicationContext(), "https://ships.example/api/");
			MfPostParam param = new MfPostParam();
			
			String user_id = settings.getString("userId", "null");
			String user_code = settings.getString("code", "null");
			param.addParam("uid", user_id);
			param.addParam("code", user_code);			
			param.addParam("shipId", shipId);
			
			httpManager.setTpPost(modeName, file, param);
			httpManager.setHttpListener(new GetFavourHttpResponse());

			httpManager.send();
		}
	}
	
	// isDel: 0 = not deleted, 1 = deleted by an admin, 2 = deleted by the player
	private void setIsDelImage(int isDel) {
		// Any value other than 0, 1 or 2 leaves every view unchanged. Case 1 hides the delete
		// button, so an admin deletion shows no restore action.
		if (isDel==0) {
			isDelTextView.setVisibility(View.GONE);
			deleteImageView.setImageResource(R.mipmap.delete);
			deleteTextView.setText("删除");
		} else if (isDel==1) {
			deleteImageView.setVisibility(View.GONE);
			isDelTextView.setVisibility(View.VISIBLE);
			isDelTextView.setText(Html.fromHtml("<font color= '#FF0000'>管理员删除</font>"));
		} else if (isDel==2) {
			deleteImageView.setImageResource(R.mipmap.redo);
			deleteTextView.setText("恢复");
			isDelTextView.setVisibility(View.VISIBLE);
			isDelTextView.setText(Html.fromHtml("<font color= '#FF0000'>玩家自行删除</font>"));
		}
	}
	
	private void initReplysList() {
		// The MfListView draws its cells into this LinearLayout. update() runs here while
		// replysCount is still 0, so the list starts empty.
		LinearLayout cellContainer = (LinearLayout)this.findViewById(R.id.ll_shipContent_container);
		replysList = new MfListView(getApplicationContext(), cellContainer);
		replysList.setMfListAdapter(new ReplysListViewAdapter());
		replysList.update();
		callReplyHttp();		
	}
	
	private void callShipHttp() {
		String file = "shipContentCon.html?id="+shipId;
		TpHttpManager httpManager = new TpHttpManager(getApplicationContext(), 
				"http://ships.example/api/");
		httpManager.setTpGet("ApiSaves", file);
		httpManager.setHttpListener(new GetShipContentHttpResponse());
		httpManager.send();
		
		TpHttpManager httpManager2 = new TpHttpManager(getApplicationContext(), 
				"http://ships.example/api/");
		httpManager2.setTpGetImage("ApiSaves", "shipPngCon?id="+shipId);
		httpManager2.setHttpListener(new GetShipPngHttpResponse());
		httpManager2.send();
	}
	
	private void callReplyHttp() {
		String file = "shipCommentCon.html?id="+shipId;
		TpHttpManager httpManager = new TpHttpManager(getApplicationContext(), 
				"http://ships.example/api/");
		httpManager.setTpGet("ApiSaves", file);
		httpManager.setHttpListener(new GetReplyHttpResponse());
		
		httpManager.send();
	}
	
	public void onReplySendButtonClick(View view) {
		String content = replyEditText.getText().toString();
		// A message of only whitespace is rejected before the login check.
		if(content.trim().isEmpty()) {
			ShowToast(getResources().getString(R.string.shipcontent_send_null));
			return;
		} 		
		if(isLogin) {
			// isSendReply is set after a send and nothing here clears it, so later taps on this
			// screen only show the shipcontent_send_cannot message.
			if (isSendReply) {
				ShowToast(getResources().getString(R.string.shipcontent_send_cannot));
			} else {
				String modeName = "ApiSaves";
				String file = "sendCommentCon.html?id="+shipId;
				TpHttpManager httpManager = new TpHttpManager(
						getApplicationContext(),  
						"https://ships.example/api/");
				MfPostParam param = new MfPostParam();
				
				String user_id = settings.getString("userId", "null");
				String user_code = settings.getString("code", "null");
				param.addParam("uid", user_id);
				param.addParam("code", user_code);			
				param.addParam("shipId", shipId);
				param.addParam("content", content);
				
				httpManager.setTpPost(modeName, file, param);
				httpManager.setHttpListener(new GetSendReplyHttpResponse());
				
				httpManager.send();
				// The flag is set right after send() so that a second tap made while waiting is
				// already blocked.
				isSendReply = true;
				loading.setVisibility(View.VISIBLE);
			}		
		} else {
			ShowToast(getResources().getString(R.string.needLogin));
		}
	}
	
	public void onFavourButtonClick(View view) {
		if (isLogin) {
			String modeName = "ApiSaves";
			String file = "addFavourCon.html?id="+shipId;
			TpHttpManager httpManager = new TpHttpManager(
					getApplicationContext(), "https://ships.example/api/");
			MfPostParam param = new MfPostParam();
			
			String user_id = settings.getString("userId", "null");
			String user_code = settings.getString("code", "null");
			param.addParam("uid", user_id);
			param.addParam("code", user_code);			
			param.addParam("shipId", shipId);
			
			httpManager.setTpPost(modeName, file, param);
			httpManager.setHttpListener(new GetAddFavourHttpResponse());		
			httpManager.send();	
			loading.setVisibility(View.VISIBLE);
		} else {
			ShowToast(getResources().getString(R.string.needLogin));
		}
	}
	
	public void onDeleteButtonClick(View view) {
		// Without login this does nothing at all, unlike the favour and send buttons, which show
		// the needLogin message.
		if (isLogin) {
			String modeName = "ApiSaves";
			String file = "userDelShipCon.html?id="+shipId;
			TpHttpManager httpManager = new TpHttpManager(
					getApplicationContext(), "https://ships.example/api/");
			MfPostParam param = new MfPostParam();
			
			String user_id = settings.getString("userId", "null");
			String user_code = settings.getString("code", "null");
			param.addParam("uid", user_id);
			param.addParam("code", user_code);			
			param.addParam("shipId", shipId);
			
			httpManager.setTpPost(modeName, file, param);
			httpManager.setHttpListener(new GetUserDelHttpResponse());			
			httpManager.send();		
			loading.setVisibility(View.VISIBLE);
		} 
	}
	
	public void onDownloadButtonClick(View view) {
		// Free saves (sale 0) can be downloaded without login; paid ones need it.
		if (sale > 0  && !isLogin) {
			ShowToast("请先登录后再下载");
		} else {
			String file = "shipDownloadCon.html?id="+shipId;
			TpHttpManager httpManager = new TpHttpManager(getApplicationContext(), 
					"http://ships.example/api/");
			httpManager.setTpGet("ApiSaves", file);
			httpManager.setHttpListener(new GetDownloadHttpResponse());
			// Passes "dparts" for assembler saves and "blocks" otherwise. If the details have not
			// arrived yet, isAssembler is still false and "blocks" is used.
			httpManager.setCheckSuccessedText(isAssembler ? "dparts" : "blocks");
			httpManager.send();
			loading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * true shows the favor1 icon and false shows favor2.
	 */
	private void setFavourImage(boolean isFavour) {
		if (isFavour) {
			favourImageView.setImageResource(R.mipmap.favor1);
		}
		else {
			favourImageView.setImageResource(R.mipmap.favor2);
		}
	}
	
	public void onCloseButtonClick(View view) {
		finish();
	}
	
	public void onUsernameClick(View view) {
		if (isLoadFinish) {
			Intent intent = new Intent(getApplicationContext(),
					TesuShipsListActivity.class);
			intent.putExtra("title", author + "的作品");
			// The author's name is put straight into the query string, with a trailing "&" before
			// TesuShipsListActivity adds its own parameters.
			intent.putExtra("tpFile", "userShipListCon.html?username=" + author + "&");
			startActivity(intent); 
		}
	}
	@Override
	protected void onResume() {
		// Reread on every resume, so coming back from a login screen enables the login-only
		// actions without recreating the activity.
		isLogin = IUtil.isLogin(settings);
		super.onResume();
	}
	
	private void ShowToast(String msg) {
		Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Resolves both paths to canonical form before comparing, so ".." segments and links are
	 * collapsed first. The separator is appended so that a sibling such as "ships2/x" does not
	 * pass as inside "ships". The folder itself does not count as inside it, and any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Supplies the comment cells to MfListView. The cell count comes from replysCount, and each
	 * cell reads the parallel reply arrays at its index.
	 */
	class ReplysListViewAdapter implements MfListAdapter {

		@Override
		public int getCellViewCount(int section) {
			return replysCount; 
		}

		@Override
		public View setCellView(ViewGroup parent, int section, int viewIndex) {
			// A new cell is inflated on every call and added to parent here, so the view returned
			// is already attached.
			View newView = View.inflate(getApplicationContext(), R.layout.list_cell_reply, null);
			TextView reply_cell_author = (TextView)newView.findViewById(R.id.tv_reply_cell_author);
			TextView reply_cell_content = (TextView)newView.findViewById(R.id.tv_reply_cell_content);
			TextView reply_cell_createtime = (TextView)newView.findViewById(R.id.tv_reply_cell_createtime);
			TextView reply_cell_floor = (TextView)newView.findViewById(R.id.tv_reply_cell_floor);
			TextView reply_cell_reply = (TextView)newView.findViewById(R.id.tv_reply_cell_reply);

			reply_cell_author.setText(replyAuthor[viewIndex]);
			reply_cell_createtime.setText(replytime[viewIndex]);
			reply_cell_content.setText(replyContent[viewIndex]);
			// Floors are numbered from 1, so index 0 is shown as "第1楼".
			reply_cell_floor.setText("第"+(viewIndex+1)+"楼");
			// The author name and the index are stored as view tags, so the shared listener
			// classes can tell which cell was tapped.
			reply_cell_author.setTag(replyAuthor[viewIndex]);
			reply_cell_author.setOnClickListener(new OnReplyAuthorClickListener());
			reply_cell_reply.setTag(viewIndex);
			reply_cell_reply.setOnClickListener(new OnReplyButtonClickListener());
			
			parent.setTag(viewIndex);
			parent.addView(newView);
			
			return newView;
		}
	}
	
	class OnReplyAuthorClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag was set to the author name in setCellView, so the cast to String holds.
			String name = (String) v.getTag();
			Intent intent = new Intent(getApplicationContext(), TesuShipsListActivity.class);
			intent.putExtra("title", name+"的作品");
			intent.putExtra("tpFile", "userShipListCon.html?username=" + name + "&");
			startActivity(intent);
		}		
	}
	
	class OnReplyButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int viewIndex = (Integer) view.getTag();
			// Prefills a reply header. For author "abc" the text is "回复abc:", and the cursor is
			// placed after its last character so typing continues after the colon.
			String tempText = "回复"+replyAuthor[viewIndex]+":";
			replyEditText.setText(tempText);
			replyEditText.setSelection(tempText.length());
		}		
	}
	
	class GetShipContentHttpResponse extends TpHttpListener {
		@Override
	    public void onGetResponse(TpHttpManager httpManager) {
			// author is stored in the field as well as shown, because onUsernameClick builds its
			// list request from it.
			author = httpManager.jsonGetString("username");
			authorView.setText(author);
			titleTextView.setText(httpManager.jsonGetString("title"));
			createtimeTextView.setText(httpManager.jsonGetString("create_time"));
			contentTextView.setText(httpManager.jsonGetString("describe"));
			isAssembler = httpManager.jsonGetBool("isAssembler");
			sale = httpManager.jsonGetInt("sale");
			String version = httpManager.jsonGetString("version");
			// The text is shown plainly when the server's version string equals this app's
			// versionName. Otherwise a red "(版本不同)" marker is added through Html.fromHtml.
			if (versionName.equals(version)) { 
				versionTextView.setText(getResources().getString(R.string.shipcontent_version)+"v"+version);
			} else {
				versionTextView.setText(Html.fromHtml(getResources().getString(R.string.shipcontent_version)+"v"+version+"<font color= '#FF0000'>(版本不同)</font>"));
			}
			// The progress bar, visible from the layout, is hidden only after the details are in,
			// and username taps are allowed from this point.
			isLoadFinish = true;
			loading.setVisibility(View.GONE);
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
			loading.setVisibility(View.GONE);
	    }
	}
	
	class GetShipPngHttpResponse extends TpHttpListener {
		@Override
	    public void onGetImageResponse(TpHttpManager httpManager, Bitmap image) {
			// The bitmap is scaled with IUtil.scaleImg before it is shown. A failed image only
			// shows a toast and leaves the cover unchanged.
			coverImageView.setImageBitmap(IUtil.scaleImg(image,5));
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
	    }
	}
	
	class GetReplyHttpResponse extends TpHttpListener {
		@Override
	    public void onGetResponse(TpHttpManager httpManager) {
			// The arrays are recreated at this size on each response, dropping the previous
			// comments.
			replysCount = httpManager.jsonArrGetLength() + 1;
			replysList.setCellCount(replysCount);
			
			replyAuthor = new String[replysCount];
			replyContent = new String[replysCount];
			replytime = new String[replysCount];
			Log.e(debugTag, "replysCount:"+replysCount);
			for (int i =0; i<replysCount; i++) {
				String create_time = httpManager.jsonArrGetString("create_time",i);
				// An entry whose create_time contains "No value" sets the cell count to 0 and
				// returns before update(), so that response draws no comments.
				if (create_time.contains("No value")) {
					replysList.setCellCount(0); 
					return;	
				}
				replyContent[i] = httpManager.jsonArrGetString("content", i);
				replyAuthor[i] = httpManager.jsonArrGetString("username", i);
				replytime[i] = create_time;
			}
			
			replysList.update();
			
			// Only after this user has sent a comment does the scroll view jump to the end, where
			// the newest floor appears.
			if (isSendReply) {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
	    }
	}
	
	class GetDownloadHttpResponse extends TpHttpListener {
		@Override
	    public void onGetResponse(TpHttpManager httpManager) {
			String result = httpManager.getHttpResult();
	    	
			// Example: a title of "Nautilus" that is not an assembler save gives sCraftPath +
			// "ships/Nautilus.ship"; an assembler save goes to "ships3D/" with ".ass".
			String filePath = sCraftPath;
			if(isAssembler){
				filePath = filePath+"ships3D/";
			}else{
				filePath = filePath+"ships/";
			}
			String folderPath = filePath;
			// The title comes from the launching intent and is used as the file name, so it can
			// contain path segments.
			filePath = filePath+title+(isAssembler?".ass":".ship");
			
			// A title such as "../../x" resolves outside the folder. The file is then not written
			// and only a log entry is made.
			if (!isInsideFolder(folderPath, filePath)) {
				Log.e(debugTag, "invalid file name: " + title);
				loading.setVisibility(View.GONE);
				return;
			}
			
			// The whole response body is written as the save file.
			IUtil.writeSD(getApplicationContext(), filePath, result);
			ShowToast(getResources().getString(R.string.shipcontent_download_successed));
			loading.setVisibility(View.GONE);
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
			loading.setVisibility(View.GONE);
	    }
	}
	
	class GetSendReplyHttpResponse extends TpHttpListener {
		@Override
	    public void onPostResponse(TpHttpManager httpManager) {
			loading.setVisibility(View.GONE);
			int res = httpManager.jsonGetInt("result");
			String msg = httpManager.jsonGetString("msg");
			ShowToast(msg);
			Log.e(debugTag, "res:"+res);
			// On a post response the box is cleared and the comment list is requested again,
			// whatever the result code. The server's msg is shown as a toast.
			replyEditText.setText("");
			callReplyHttp();
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
			loading.setVisibility(View.GONE);
	    }
	}
	
	class GetAddFavourHttpResponse extends TpHttpListener {
		@Override
	    public void onPostResponse(TpHttpManager httpManager) {
			loading.setVisibility(View.GONE);
			int res = httpManager.jsonGetInt("result");
			String msg = httpManager.jsonGetString("msg");
			ShowToast(msg);
			Log.e(debugTag, "res:"+res);
			// Result 1 means now favoured and 2 means not favoured; any other code leaves the icon
			// as it is. The shared progress bar is hidden before the code is checked.
			if(res == 1) {
				setFavourImage(true);
			} else if (res == 2){
				setFavourImage(false);
			} 
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
			loading.setVisibility(View.GONE);
	    }
	}
	
	class GetFavourHttpResponse extends TpHttpListener {
		@Override
	    public void onPostResponse(TpHttpManager httpManager) {
			// This is the silent check run at creation: msg is read but not shown, and only codes
			// 1 and 2 change the icon.
			int res = httpManager.jsonGetInt("result");
			httpManager.jsonGetString("msg");
			Log.e(debugTag, "res:"+res);
			if(res == 1) {
				setFavourImage(true);
			} else if (res == 2){
				setFavourImage(false);
			} 
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
	    }
	}
	
	class GetUserDelHttpResponse extends TpHttpListener {
		@Override
	    public void onPostResponse(TpHttpManager httpManager) {
			loading.setVisibility(View.GONE);
			int res = httpManager.jsonGetInt("result");
			String msg = httpManager.jsonGetString("msg");
			ShowToast(msg);
			Log.e(debugTag, "res:"+res);
			// The codes are swapped onto delete states: result 1 shows state 2 (player-deleted,
			// button becomes "恢复") and result 2 shows state 0 (button back to "删除").
			if(res == 1) {
				setIsDelImage(2);
			} else if (res == 2){
				setIsDelImage(0);
			} 
	    }
		
	    @Override
	    public void onResponseError(TpHttpManager httpManager, int errorCode) {
	    	ShowToast(errorCode+":"+httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
			loading.setVisibility(View.GONE);
	    }
	}
	
	class GetIsDelHttpResponse extends TpHttpListener {
		@Override
		public void onPostResponse(TpHttpManager httpManager) {
			int res = httpManager.jsonGetInt("result");
			// Only result 1 makes the delete button visible and applies isDel. Other results leave
			// it as the layout defines it.
			if (res == 1) {
				int isDel = httpManager.jsonGetInt("isDel");
				Log.e(debugTag, "isDel:" + isDel);
				deleteImageView.setVisibility(View.VISIBLE);
				if (isDel == 0) { 
					setIsDelImage(isDel);
				} else if (isDel == 1) {
					setIsDelImage(isDel);
				} else if (isDel == 2) {
					setIsDelImage(isDel);
				}
			}
		}

		@Override
		public void onResponseError(TpHttpManager httpManager, int errorCode) {
			// This toast carries the listener's name in front of the code, unlike the other
			// listeners' error toasts.
			ShowToast("GetIsDelHttpResponse" + errorCode + ":"
					+ httpManager.getErrorMsg(errorCode));
			Log.e(debugTag, httpManager.getErrorMsg(errorCode));
		}
	}
}
