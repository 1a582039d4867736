/*
 * Checks the wiki screen: the banner list becomes one pager page and one dot per banner, with each
 * banner's title on its page, paging runs on a single timer thread that ends when the screen is
 * destroyed, and the tutorial button opens a web view with the tutorial's URL. Thread snapshots
 * taken before and after setup isolate the timer this screen starts.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class WikiActivityTest extends AppTest {

    /**
     * banner(0, "Tides") gives ID "10", rank "0" and img "b0.png", which the screen then fetches
     * as /scraft/b0.png.
     */
    private static String banner(int rank, String title) {
        return "{\"ID\":\"" + (10 + rank) + "\",\"rank\":\"" + rank + "\",\"img\":\"b" + rank + ".png\","
                + "\"onClickUrl\":\"null\",\"title\":\"" + title + "\",\"Successed\":\"Successed\"}";
    }

    /**
     * Collects live threads whose names start with "Timer-", the default name java.util.Timer
     * gives its thread.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void bannersBecomePagesWithTheirTitlesUntilTheScreenCloses() throws Exception {
        server.answer("/scraft/index.php/ApiWiki/getBander.html", "[" + banner(0, "Tides") + "," + banner(1, "Reefs") + "]");
        server.answer("/scraft/b0.png", png(6, 3));
        server.answer("/scraft/b1.png", png(6, 3));
        // A file in the banner cache's folder that is not a banner.
        File cache = new File("data/data/com.teltetec.submarine/files");
        File other = new File(cache, "settings");
        cache.mkdirs();
        other.createNewFile();
        // Snapshot taken before the screen exists, so that only timers it starts are counted.
        Set<Thread> before = timers();
        try {
            ActivityController<WikiActivity> screen = Robolectric.buildActivity(WikiActivity.class).setup();
            WikiActivity wiki = screen.get();
            ViewPager pager = wiki.findViewById(R.id.banderViewPage);
            ViewGroup dots = wiki.findViewById(R.id.point_container);
            // Waits for both images to be turned into pages and dots.
            waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && dots.getChildCount() == 2);

            assertEquals("Tides", text(wiki.findViewById(R.id.pv_wiki_bander), R.id.pageview_text));
            Set<Thread> paging = timers();
            paging.removeAll(before);
            // Exactly one new timer thread while the banners are showing.
            assertEquals(1, paging.size());
            screen.destroy();
            // Destroying the screen must end that timer thread.
            waitFor(() -> !paging.iterator().next().isAlive());
        } finally {
            other.delete();
            // Walks from the files folder up through each parent of the relative path; delete()
            // removes only empty folders, so any folder that still holds something is left in
            // place.
            for (File dir = cache; dir != null; dir = dir.getParentFile()) {
                dir.delete();
            }
        }
    }

    @Test
    public void tutorialOpensItsPage() {
        WikiActivity wiki = Robolectric.buildActivity(WikiActivity.class).setup().get();
        wiki.onTutorialButtonClick(null);

        // The web view receives the tutorial page's full address in its "url" extra.
        assertEquals("http://scraft.example/scraft/index.php/WebTutorial/block.html?id=1",
                assertStarted(wiki, GameWebView.class).getStringExtra("url"));
    }
}
