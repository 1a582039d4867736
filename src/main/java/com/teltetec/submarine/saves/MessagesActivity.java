/*
 * Lists the signed-in user's messages, switching between an unread tab and a read tab. On create
 * and on every resume, setUnread records the tab, restyles the two buttons and calls callHttp,
 * which posts the stored uid and code. GetMessagesHttpResponse fills five parallel arrays by cell
 * index, and MessagesListViewAdapter reads them to build each row. Tapping a type-0 row opens
 * ShipContentActivity for the linked id, and every tap reports the message as read. When not
 * logged in, nothing is requested and messagesList stays null.
 */
package com.teltetec.submarine.saves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetec.submarine.R;
import com.teltetec.submarine.mfTableView.MfListAdapter;
import com.teltetec.submarine.mfTableView.MfListView;
import com.teltetec.submarine.tool.IUtil;
import com.teltetec.submarine.tpHttp.MfPostParam;
import com.teltetec.submarine.tpHttp.TpHttpListener;
import com.teltetec.submarine.tpHttp.TpHttpManager;

public class MessagesActivity extends Activity {
    private final static String debugTag = "MessagesActivity";

    private MfListView messagesList;
    private RelativeLayout pointrefresh;
    private ProgressBar loading;
    /**
     * isUnread picks which list the server returns; it is sent as 1 or 0 in the query string.
     */
    private boolean isLogin,isUnread;
    private ScrollView scrollView;
    private SharedPreferences settings;
    private Button unreadButton,readButton;

    /**
     * messagesCount drives getCellViewCount, so it must not exceed the arrays' length; the
     * response handler sets it and reallocates the arrays together.
     */
    private int messagesCount;
    private int[] messageIds,messageType,messageToId;
    private String[] messageContent,messageCreatetime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        loading = (ProgressBar) findViewById(R.id.pb_messages_loading);
        pointrefresh = (RelativeLayout) findViewById(R.id.rl_messages_pointrefresh);
        scrollView = (ScrollView) findViewById(R.id.sv_messages);
        unreadButton = (Button) findViewById(R.id.btn_messages_unread);
        readButton= (Button) findViewById(R.id.btn_messages_readed);
        //--------------- SETTING --------------------
        settings = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
        isLogin = IUtil.isLogin(settings);

        if(isLogin){
            initMessagesList();
            // Android calls onResume right after onCreate, so a first launch sends this request
            // and then a second one from onResume.
            setUnread(true);
        }
    }

    private void initMessagesList(){
        LinearLayout view = (LinearLayout) findViewById(R.id.ll_messages_container);
        // messagesCount is 0 until the first response arrives, so this first update builds no
        // rows.
        messagesList = new MfListView(getApplicationContext(), view);
        messagesList.setMfListAdapter(new MessagesListViewAdapter());

        messagesList.update();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refetches the current tab whenever the screen returns to the foreground, for example
        // after ShipContentActivity closes.
        setUnread(isUnread);
    }

    private void callHttp(){
        if(isLogin){
            // For example, the unread tab requests "getMessages.html?isUnread=1".
            String mURL = "getMessages.html?isUnread="+(isUnread?1:0);
            TpHttpManager httpManager = new TpHttpManager(getApplicationContext(), "https://game-server.example/api/");
            MfPostParam mfPostParam = new MfPostParam();
            // A missing preference falls back to the literal string "null", which is sent as is.
            String uid = settings.getString("userId","null");
            String code  = settings.getString("code","null");
            mfPostParam.addParam("uid", uid);
            mfPostParam.addParam("code",code);
            httpManager.setTpPost("ApiMessages",mURL,mfPostParam);
            httpManager.setHttpListener(new GetMessagesHttpResponse());
            httpManager.send();

            loading.setVisibility(View.VISIBLE);
            // The retry panel stays hidden while a request is outstanding; onResponseError decides
            // whether to show it again.
            showPointrefresh(false);
        }
    }

    private void callSetReadHttp(int msgId){
        TpHttpManager httpManager = new TpHttpManager(getApplicationContext(), "https://game-server.example/api/");
        MfPostParam mfPostParam = new MfPostParam();
        String uid = settings.getString("userId","null");
        String code  = settings.getString("code","null");
        mfPostParam.addParam("uid", uid);
        mfPostParam.addParam("code",code);
        // No listener is set, so the server's reply is ignored and the list is not refreshed after
        // marking a message read.
        mfPostParam.addParam("msgId",msgId);
        httpManager.setTpPost("ApiMessages", "setMessagesIsReaded.html", mfPostParam);
        httpManager.send();
    }

    private void setUnread(boolean isUnread) {
        // The field is stored before callHttp runs, because callHttp reads it to build the query.
        this.isUnread = isUnread;
        if(isUnread){
            // button_style_2 marks the selected tab and button_style_1 the other one.
            unreadButton.setBackground(getResources().getDrawable(R.drawable.button_style_2));
            readButton.setBackground(getResources().getDrawable(R.drawable.button_style_1));
        }else{
            unreadButton.setBackground(getResources().getDrawable(R.drawable.button_style_1));
            readButton.setBackground(getResources().getDrawable(R.drawable.button_style_2));
        }

        callHttp();
    }

    private void showPointrefresh(boolean show){
        if(show){
            pointrefresh.setVisibility(View.VISIBLE);
        } else{
            pointrefresh.setVisibility(View.GONE);
        }
    }

    public void onUnreadButtonClick(View view) {
        setUnread(true);
    }

    public void onReadedButtonClick(View view) {
        setUnread(false);
    }

    public void onPointrefreshButtonClick(View view) {
        callHttp();
    }

    public void onCloseButtonClick(View view) {
        finish();
    }

    private void ShowToast(String str){
        Toast.makeText(getApplication(),str, Toast.LENGTH_SHORT).show();
    }


    class MessagesListViewAdapter implements MfListAdapter {
        @Override
        public int getCellViewCount(int section) {
            return messagesCount;
        }

        @Override
        public View setCellView(ViewGroup cell, int section, int cellIndex) {
            View cellView = View.inflate(getApplicationContext(), R.layout.list_cell_messages, null);
            TextView cellContentView = (TextView)cellView.findViewById(R.id.tv_messages_cell_content);
            TextView cellCreatetimeView = (TextView)cellView.findViewById(R.id.tv_messages_cell_createtime);

            cellContentView.setText(messageContent[cellIndex]);
            cellCreatetimeView.setText(messageCreatetime[cellIndex]);

            // The row index is stored as the tag so that one listener class can look up this row's
            // data in the parallel arrays.
            cell.setTag(cellIndex);
            cell.setOnClickListener(new OnMessageCellClickListener());
            cell.addView(cellView);
            return cellView;
        }
    }

    class OnMessageCellClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            int cellIndex = (int)view.getTag();
            // Only type 0 opens a detail screen, passing toId as shipId; rows of other types are
            // just reported as read.
            if(messageType[cellIndex] == 0){
                Intent intent = new Intent(getApplicationContext(), ShipContentActivity.class);
                intent.putExtra("title", "存档下载");
                intent.putExtra("shipId", messageToId[cellIndex]);
                startActivity(intent);
            }
            callSetReadHttp(messageIds[cellIndex]);
        }

    }

    class GetMessagesHttpResponse extends TpHttpListener {
        @Override
        public void onPostResponse(TpHttpManager manager) {

            // An empty result clears the rows, but messagesCount and the arrays keep their
            // previous values.
            if(manager.resultIsEmpty()){
                messagesList.clearAllCell();
                loading.setVisibility(View.GONE);
            }else{
                messagesCount = manager.jsonArrGetLength()+1;

                messagesList.setCellCount(messagesCount);
                // The arrays are reallocated for each reply, so cell tags always index into the
                // latest data.
                messageIds = new int[messagesCount];
                messageType = new int[messagesCount];
                messageToId = new int[messagesCount];
                messageContent = new String[messagesCount];
                messageCreatetime = new String[messagesCount];

                loading.setVisibility(View.GONE);
                Log.e(debugTag, "messagesCount:" + messagesCount);
                //获取消息内容
                for (int i = 0; i < messagesCount; i++) {
                    int msgId = manager.jsonArrGetInt("ID", i);
                    messageIds[i] = msgId;
                    messageType[i] = manager.jsonArrGetInt("type", i);
                    messageToId[i] = manager.jsonArrGetInt("toId", i);
                    messageContent[i] = manager.jsonArrGetString("content", i);
                    messageCreatetime[i] = manager.jsonArrGetString("create_time", i);
                }
                messagesList.update();
                showPointrefresh(false);
                // Scrolls back to the top so the reloaded list starts from its first row.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }

        }

        @Override
        public void onResponseError(TpHttpManager manager, int type) {
            ShowToast(type + ":" + manager.getErrorMsg(type));
            Log.e(debugTag, manager.getErrorMsg(type));
            loading.setVisibility(View.GONE);
            // The retry panel appears only when no messages have loaded yet; with earlier data it
            // stays hidden and the old rows remain.
            showPointrefresh(messagesCount<=0);
        }
    }


}
