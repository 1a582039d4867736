package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameWebViewTest extends AppTest {

    @Test
    public void loadsItsUrlTogglesTheMenuAndCloses() {
        String url = "http://scraft.example/scraft/index.php/WebWiki/index.html";
        GameWebView web = Robolectric.buildActivity(GameWebView.class, new Intent().putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_web_webView)).getLastLoadedUrl());

        View menu = web.findViewById(R.id.rr_web_odb);
        web.findViewById(R.id.iv_web_muen).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        web.findViewById(R.id.iv_web_muen).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        web.findViewById(R.id.iv_web_close).performClick();
        assertTrue(web.isFinishing());
    }
}
