/*
 * Checks the ship list screen: the list request it sends for each page control, the cells and
 * thumbnails it builds from the JSON answer, where tapping a cell or the search button leads, and
 * what it shows when the server fails. Answers are registered on the local server before open()
 * builds the screen, because the list is requested during setup. Cell content appears
 * asynchronously, so each test polls with waitFor before asserting.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShipsListActivityTest extends AppTest {
    private static final String LIST = "/saves/index.php/ApiSaves/shipsListCon.html";

    /**
     * Builds the screen and then reads back the list request it sent on start-up.
     */
    private ShipsListActivity open() throws Exception {
        ShipsListActivity list = Robolectric.buildActivity(ShipsListActivity.class).setup().get();
        request(LIST);
        return list;
    }

    /**
     * Joins ship(i, "Ship"+i) for i = 1..count with commas, so ships(2) is "[ship1,ship2]" and
     * ships(0) is "[]".
     */
    private static String ships(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append(ship(i, "Ship" + i));
        }
        return json.append("]").toString();
    }

    /**
     * Returns 0 until a BitmapDrawable is set, so the polling below can run before the thumbnails
     * load.
     */
    private static int thumbnailWidth(View cell) {
        ImageView png = cell.findViewById(R.id.iv_shipCell_png);
        return png.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) png.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void twoShipsFillTheListWithTheirThumbnails() throws Exception {
        server.answer(LIST, ships(2));
        // With no query in the key, the server gives this PNG for every shipPngCon?id=… request,
        // since it falls back to the path alone.
        server.answer("/saves/index.php/ApiSaves/shipPngCon", png(10, 10));
        ShipsListActivity list = open();
        waitFor(() -> {
            ViewGroup shown = cells(list, R.id.ll_shipsList_container);
            // The 10×10 PNG is expected to appear 20 pixels wide, so this waits until both cells
            // hold their scaled thumbnails.
            return shown.getChildCount() == 2
                    && thumbnailWidth(shown.getChildAt(0)) == 20 && thumbnailWidth(shown.getChildAt(1)) == 20;
        });
        ViewGroup cells = cells(list, R.id.ll_shipsList_container);

        // The first load asks for page 1 of ordinary ships, ordered by something other than
        // hotness (isHottest=0).
        assertEquals(LIST + "?page=1&isAssembler=0&isHottest=0", request(LIST).target);
        assertEquals("Ship2", text(cells.getChildAt(1), R.id.tv_shipCell_cell_title));
        assertEquals("ann", text(cells.getChildAt(1), R.id.tv_shipCell_cell_author));
        // The counts 3, 2 and 1 come from what ship(2, …) puts in the JSON.
        assertEquals("下载:3  收藏:2  回复:1", text(cells.getChildAt(1), R.id.tv_shipCell_cell_download));
        assertTrue(request("shipPngCon?id=2").target.endsWith("/saves/index.php/ApiSaves/shipPngCon?id=2"));

        cells.getChildAt(1).performClick();
        assertEquals(2, assertStarted(list, ShipContentActivity.class).getIntExtra("shipId", 0));

        list.onSearchButtonClick(null);
        assertStarted(list, SearchShipsActivity.class);
    }

    @Test
    public void pageControlsChangeTheRequest() throws Exception {
        server.answer(LIST, ships(8));
        ShipsListActivity list = open();
        waitFor(() -> cells(list, R.id.ll_shipsList_container).getChildCount() == 8);

        // sent returns the target of the request the action triggers: the hot button restarts at
        // page 1 with isHottest=1, and next then moves to page 2 while keeping that order.
        assertEquals(LIST + "?page=1&isAssembler=0&isHottest=1", sent(LIST, () -> list.onHotestButtonClick(null)));
        assertEquals(LIST + "?page=2&isAssembler=0&isHottest=1", sent(LIST, () -> list.onNextButtonClick(null)));

        ((EditText) list.findViewById(R.id.et_shipsList_page)).setText("x");
        // Page text that is not a number makes jump fall back to page 1.
        assertEquals(LIST + "?page=1&isAssembler=0&isHottest=1", sent(LIST, () -> list.onJumpButtonClick(null)));

        // On page 1, previous only shows a toast; the request count must stay the same.
        int sent = count(LIST);
        list.onPreButtonClick(null);
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count(LIST));
    }

    @Test
    public void serverErrorShowsTheRefreshPanel() throws Exception {
        // No answer is registered here, so the server replies 404 to the list request.
        ShipsListActivity list = open();
        View refresh = list.findViewById(R.id.rl_shipsList_pointrefresh);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, list.findViewById(R.id.ll_shipsList_pages).getVisibility());
        assertEquals("刷新", ((Button) list.findViewById(R.id.btn_shipsList_jump)).getText().toString());
        assertEquals("-3:服务端错误", ShadowToast.getTextOfLatestToast());
    }
}
