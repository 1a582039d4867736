/*
 * Tests SearchShipsActivity with a logged-in user. Opening the screen sends an empty-keyword
 * search, and typing alone sends a new one. Results fill the ships list, an empty result leaves it
 * empty with the pages bar shown, and the keyword is percent-encoded in the query.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchShipsActivityTest extends AppTest {
    private static final String SEARCH = "/app/index.php/ApiSaves/searchShipListCon.html";

    @Test
    public void typedKeywordIsSearchedAndItsShipsListed() throws Exception {
        login();
        server.answer(SEARCH + "?keyword=sub&page=1", "[" + ship(4, "Sub") + "]");
        // An array holding only the Successed marker is a result with no ships.
        server.answer(SEARCH + "?keyword=none&page=1", "[{\"Successed\":\"Successed\"}]");
        SearchShipsActivity search = Robolectric.buildActivity(SearchShipsActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.et_search_search);
        View pages = search.findViewById(R.id.ll_tesu_shipsList_pages);
        // Opening the screen sends a search for page 1 with an empty keyword.
        assertEquals(SEARCH + "?keyword=&page=1", request(SEARCH).target);

        // Setting the text is enough to send the search; no button is pressed.
        assertEquals(SEARCH + "?keyword=sub&page=1", sent(SEARCH, () -> keyword.setText("sub")));
        assertEquals("uid=7&code=c0de", request("keyword=sub").body);
        assertTrue(request("keyword=sub").secure);
        waitFor(() -> cells(search, R.id.ll_tesu_shipsList_container).getChildCount() == 1);
        assertEquals("Sub", text(cells(search, R.id.ll_tesu_shipsList_container).getChildAt(0), R.id.tv_shipCell_cell_title));

        sent(SEARCH, () -> keyword.setText("none"));
        // With no ships the list is empty, while the pages bar stays visible.
        waitFor(() -> cells(search, R.id.ll_tesu_shipsList_container).getChildCount() == 0
                && pages.getVisibility() == View.VISIBLE);

        // The keyword is sent as UTF-8 percent-encoding: the character after U- becomes three
        // bytes, the space becomes %20 and & becomes %26, so it cannot split the query.
        assertEquals(SEARCH + "?keyword=U-%E8%89%87%20a%26b&page=1", sent(SEARCH, () -> keyword.setText("U-艇 a&b")));
    }
}
