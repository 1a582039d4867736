/*
 * Tests GameWebView. The url extra must be loaded into the web view, and the menu button must
 * toggle the rr_web_odb panel between visible and gone. The close button must finish the screen.
 * Call must open it with no url, and isShowMenu false must hide the menu word while keeping the
 * close word.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

        assertTrue(wordShown(web, "菜单") && wordShown(web, "关闭"));
        View menu = web.findViewById(R.id.rr_web_odb);
        // tap sends real touch events through the window, so the button must be on top and laid
        // out with a size to take them.
        tap(web.findViewById(R.id.iv_web_muen));
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(web.findViewById(R.id.iv_web_muen));
        assertEquals(View.GONE, menu.getVisibility());

        tap(web.findViewById(R.id.iv_web_close));
        assertTrue(web.isFinishing());
    }

    @Test
    public void openedByCallWithNoUrlTheBrowserButtonOpensNothing() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameWebView.Call(game);
        GameWebView web = Robolectric.buildActivity(GameWebView.class, assertStarted(game, GameWebView.class)).setup().get();

        // With no url extra, the browser button must start no activity.
        web.OnOdbButtonClick(null);
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void aHiddenMenuLeavesNoWord() {
        Intent intent = new Intent().putExtra("url", "http://scraft.example/").putExtra("isShowMenu", false);
        GameWebView web = Robolectric.buildActivity(GameWebView.class, intent).setup().get();

        // wordShown also needs a width above 0, so a menu word that is present but not laid out
        // counts as absent.
        assertFalse(wordShown(web, "菜单"));
        assertTrue(wordShown(web, "关闭"));
    }
}
