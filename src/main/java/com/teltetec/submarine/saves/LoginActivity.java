/*
 * Runs a two-step sign-in against a game server and saves the result to the "SCraftSetting_file"
 * preferences. The button handler reads the code and username fields, then sends a login or
 * register POST depending on isNeedRegister, showing a spinner until a listener replies. A login
 * reply with result 1 stores userId, username and code and closes the screen. Result 2 shows the
 * registration fields, sets isNeedRegister and keeps the openId from the reply, so the next press
 * registers instead. A register reply stores the same three keys on result 1.
 */
package com.teltetec.submarine.saves;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.teltetec.submarine.R;
import com.teltetec.submarine.tpHttp.MfPostParam;
import com.teltetec.submarine.tpHttp.TpHttpListener;
import com.teltetec.submarine.tpHttp.TpHttpManager;

public class LoginActivity extends Activity {
    private final static String debugTag = "LoginActivity";

    /**
     * Same preference file that MessagesActivity reads; the userId and code stored here are what
     * it later sends as uid and code.
     */
    private SharedPreferences settings;
    /**
     * One editor is kept for the activity's lifetime; each success path commits with apply(),
     * which writes to disk asynchronously.
     */
    private SharedPreferences.Editor editor;

    private EditText codeEditText,usernameEditText;
    private LinearLayout registerLayout;
    private ProgressBar loading;
    private String code,username,openId;
    private boolean isNeedRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //--------------- SETTING --------------------
        settings = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
        editor = settings.edit();
        codeEditText = (EditText) findViewById(R.id.et_login_code);
        usernameEditText = (EditText) findViewById(R.id.et_login_username);

        registerLayout = (LinearLayout) findViewById(R.id.ll_login_register);
        loading = (ProgressBar) findViewById(R.id.pb_login_loading);
        registerLayout.setVisibility(View.GONE);

        loading.setVisibility(View.GONE);

        // Starts in login mode; only a result-2 login reply switches it.
        isNeedRegister = false;
    }

    public void OnLoginButtonClick(View view) {
        // Both fields are read on every press, so in register mode the code sent is the field's
        // current text, which replaces the code taken from the login reply.
        code = codeEditText.getText().toString();
        username = usernameEditText.getText().toString();

        if(isNeedRegister) {
            registerCall();
        }else{
            loginCall();

        }

        // The spinner is hidden again by whichever response listener handles the reply.
        loading.setVisibility(View.VISIBLE);

    }

    private void loginCall(){
         //HTTP访问
        TpHttpManager httpManager = new TpHttpManager(this, "https://game-server.example/api/");
        MfPostParam mfPostParam = new MfPostParam();
        // Login sends only the code; the username field is ignored in this mode.
        mfPostParam.addParam("code", code);
        httpManager.setTpPost("ApiLogin", "loginCon.html", mfPostParam);
        httpManager.setHttpListener(new OnLoginHttpResponse());
        httpManager.send();
    }

    private void registerCall(){
        TpHttpManager httpManager = new TpHttpManager(this, "https://game-server.example/api/");
        MfPostParam mfPostParam = new MfPostParam();
        mfPostParam.addParam("code", code);
        mfPostParam.addParam("username",username);
        // registerCall is only reached after a result-2 login reply, and that reply also set
        // openId, so openId carries the value the server returned.
        mfPostParam.addParam("openId",openId);
        httpManager.setTpPost("ApiLogin", "registerCon.html", mfPostParam);
        httpManager.setHttpListener(new OnRegisterHttpResponse());
        httpManager.send();
    }

    public void onCancelButtonClick(View view) {
        finish();
    }

    public void onCloseButtonClick(View view) {
        finish();
    }

    private void ShowToast(String str){
        Toast.makeText(getApplication(),str, Toast.LENGTH_SHORT).show();
    }

    class OnLoginHttpResponse extends TpHttpListener {

        @Override
        public void onPostResponse(TpHttpManager manager) {
            loading.setVisibility(View.GONE);

            // msg is toasted on every reply, whatever the result; results other than 1 and 2 leave
            // the screen unchanged so the user can retry.
            int res = manager.jsonGetInt("result");
            String msg = manager.jsonGetString("msg");
            ShowToast(msg);

            Log.e(debugTag ,"res:"+res);
            if(res==1){
                String uid = manager.jsonGetString("userId");
                String uname = manager.jsonGetString("username");
                // This local shadows the field: what gets saved is the code from the server's
                // reply, not the typed one.
                String code = manager.jsonGetString("code");
                editor.putString("userId",uid);
                editor.putString("username",uname);
                editor.putString("code",code);
                editor.apply();
                finish();
            }else if(res==2){
                registerLayout.setVisibility(View.VISIBLE);
                // From here on the button registers; the flag is never reset, so a failed register
                // is retried on the next press.
                isNeedRegister = true;
                openId = manager.jsonGetString("openId");
                code = manager.jsonGetString("code");
            }
        }
    }

    class OnRegisterHttpResponse extends TpHttpListener {

        @Override
        public void onPostResponse(TpHttpManager manager) {
            loading.setVisibility(View.GONE);

            int res = manager.jsonGetInt("result");
            String msg = manager.jsonGetString("msg");
            ShowToast(msg);

            if(res==1){
                String uid = manager.jsonGetString("userId");
                String uname = manager.jsonGetString("username");
                String code = manager.jsonGetString("code");
                editor.putString("userId",uid);
                editor.putString("username",uname);
                editor.putString("code",code);
                editor.apply();
                finish();
            }
        }
    }

}
