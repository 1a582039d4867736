/*
 * Shows a web page inside an activity, taking the URL and the ad and menu visibility flags from
 * the launching Intent. onCreate wires the views, loads the URL into a WebView with JavaScript on,
 * and registers nested helpers. LoadingWebClient replaces the placeholder title with the page
 * title when a load finishes. OnDownloadListener and the JavaScript bridge pass URLs to an
 * external app via ACTION_VIEW. OnMenuButtonClick toggles a menu panel and tracks its state in
 * isODBMenuShow. The back key steps through WebView history before leaving, and the notification
 * and toast helpers post through the application context.
 */
package com.teltetec.submarine.saves;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetec.submarine.R;
import com.teltetec.submarine.tool.GDTManager;

public class GameWebView extends Activity {
    private final static String debugTag = "GameWebView";

    private WebView webView;
    private TextView titleTextView;
    private ProgressBar loadingProgressBar;
    private String urlString;
    /**
     * isODBMenuShow mirrors whether odbMenu is visible; the menu listener flips the panel and this
     * flag together, so any other code that shows or hides odbMenu must update the flag too.
     */
    private boolean isODBMenuShow, isReply,isShowAd,isShowMenu;
    private RelativeLayout replyRelativeLayout, odbMenu;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfad_web);

        Intent intent = getIntent();
        intent.getStringExtra("title");
        urlString = intent.getStringExtra("url");
        // Both flags default to true when the extra is absent, so a caller that sets nothing gets
        // the banner and a visible menu button.
        isShowAd = intent.getBooleanExtra("isShowAd",true);
        isShowMenu = intent.getBooleanExtra("isShowMenu",true);

        // The toggle assumes the panel starts hidden: if odbMenu were visible at this point, the
        // first tap would set VISIBLE again and only the second tap would hide it.
        isODBMenuShow = false;

        titleTextView = (TextView) findViewById(R.id.tv_web_title);
        loadingProgressBar = (ProgressBar) findViewById(R.id.pb_web_loading);
        odbMenu = (RelativeLayout) findViewById(R.id.rr_web_odb);
        replyRelativeLayout = (RelativeLayout) findViewById(R.id.rl_web_reply);

        ImageView closeButton = (ImageView) findViewById(R.id.iv_web_close);
        closeButton.setOnClickListener(new OnCloseButtonClick());

        ImageView menuButton = (ImageView) findViewById(R.id.iv_web_muen);
        menuButton.setOnClickListener(new OnMenuButtonClick());
        if(!isShowMenu){
            menuButton.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.wv_web_webView);
        webView.loadUrl(urlString);
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        // Exposes JsInterface to page scripts as a global object named java, so a page can call
        // java.openDefaultBrower(url) or java.showReply(); only methods annotated
        // @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new JsInterface(), "java");
        webView.setWebViewClient(new LoadingWebClient());
        // The WebView does not download files itself; the listener forwards the download URL to
        // whatever app handles ACTION_VIEW.
        webView.setDownloadListener(new OnDownloadListener());

        // Placeholder title meaning "loading", shown until LoadingWebClient.onPageFinished
        // replaces it.
        titleTextView.setText("正在加载...");
        replyRelativeLayout.setVisibility(View.GONE);
        isReply = false;

        ViewGroup bannerView = (ViewGroup) findViewById(R.id.fl_web_bannerContainer);
        if (isShowAd) {
            // The banner is placed in fl_web_bannerContainer only when isShowAd is true; otherwise
            // the container is left as the layout defines it.
            GDTManager.showBanner(this, "GDT_BANNER_ID_PLACEHOLDER", bannerView, 30);
        }
    }

    /**
     * Starts the activity with no extras, so urlString is null and isShowAd and isShowMenu take
     * their true defaults.
     */
    public static void Call(Activity activity) {
        Intent intent = new Intent(activity, GameWebView.class);
        activity.startActivity(intent);
    }

    /**
     * Reopens the start URL from the Intent, not the page the WebView has since navigated to, in
     * an external app; returns without doing anything when no url extra was supplied.
     */
    public void OnOdbButtonClick(View view) {
        if (urlString == null) {
            return;
        }
        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, Back is consumed to go one page back; only on the first
        // page does default handling run and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always uses notification id 1, so repeated calls replace the same notification instead of
     * stacking.
     */
    public void sendNotification(String s, boolean autoCancel) {
        sendNotification(s, autoCancel, 1);
    }

    public void sendNotification(String s, boolean autoCancel, int id) {
        Context context = getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, GameWebView.class);
        // Request code 0 and an Intent with no extras, so tapping the notification opens
        // GameWebView without a url; FLAG_IMMUTABLE stops the system from filling in the Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        // Uses the legacy field-based Notification API, setting icon, ticker text and content
        // intent directly on public fields.
        Notification notification = new Notification();
        notification.icon = R.mipmap.app_icon;
        notification.tickerText = s;
        notification.contentIntent = pendingIntent;
        if (autoCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        notification.when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown updates that notification rather than adding another.
        notificationManager.notify(id, notification);
    }

    public void showToast(String s) {
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, s, duration);
        toast.show();
    }

    public void onReplySendButtonClick(View view) {

    }

    class OnMenuButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (isODBMenuShow) {
                odbMenu.setVisibility(View.GONE);
            } else {
                odbMenu.setVisibility(View.VISIBLE);
            }

            isODBMenuShow = !isODBMenuShow;
        }
    }

    class OnCloseButtonClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class OnDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    class LoadingWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished load, including back navigation, so the title follows the
            // current page; the progress bar is only ever hidden here and never shown again.
            titleTextView.setText(view.getTitle());
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The WebView calls these methods on a background thread, not the UI thread, so any view
     * changes added here must be posted to the UI thread.
     */
    final class JsInterface {
        @JavascriptInterface
        public void openDefaultBrower(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showReply() {
            Log.e(debugTag, "showReply");
        }
    }
}
