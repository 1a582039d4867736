/*
 * Checks that the titled ship list builds its request from the tpFile extra plus the page, sends
 * it as a POST over TLS, and fills one cell per ship in the answer under the title extra.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TesuShipsListActivityTest extends AppTest {

    @Test
    public void listsTheShipsOfItsTpFileAndPage() throws Exception {
        // The target is tpFile "userShipListCon.html?username=ann&" followed by "page=1", under
        // the /scraft/index.php/ApiSaves/ prefix.
        String list = "/scraft/index.php/ApiSaves/userShipListCon.html?username=ann&page=1";
        server.answer(list, "[" + ship(3, "Ark") + "," + ship(9, "Orca") + "]");
        Intent intent = new Intent().putExtra("title", "ann的作品")
                .putExtra("tpFile", "userShipListCon.html?username=ann&");
        TesuShipsListActivity tesu = Robolectric.buildActivity(TesuShipsListActivity.class, intent).setup().get();

        // Although the parameters travel in the URL query, the method must be POST.
        assertEquals("POST", request(list).method);
        assertTrue(request(list).secure);
        waitFor(() -> cells(tesu, R.id.ll_tesu_shipsList_container).getChildCount() == 2);
        assertEquals("Orca", text(cells(tesu, R.id.ll_tesu_shipsList_container).getChildAt(1), R.id.tv_shipCell_cell_title));
        assertEquals("ann的作品", ((TextView) tesu.findViewById(R.id.tv_tesu_shipsList_title)).getText().toString());
    }
}
