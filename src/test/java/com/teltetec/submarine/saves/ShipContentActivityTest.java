/*
 * Tests ShipContentActivity for ship 5 against canned server answers. The open helper answers the
 * details request with a chosen title, kind and version, starts the screen with shipId 5 and that
 * title, and waits until the author name ann is shown. Each test therefore starts from loaded
 * details. The tests cover the cover picture, replies, the version note, and the reply, favour and
 * delete actions for a logged-in user. They also cover downloading a file by kind and the author
 * link.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;
import com.teltetec.submarine.tool.IUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShipContentActivityTest extends AppTest {
    private static final String API = "/api/index.php/ApiSaves/";

    /**
     * isAssembler and version go into the details JSON as strings. The title goes both there and
     * into the intent, and the download test shows it becomes the file name.
     */
    private ShipContentActivity open(String title, String isAssembler, String version) throws Exception {
        server.answer(API + "shipContentCon.html?id=5", "{\"Successed\":\"Successed\",\"username\":\"ann\","
                + "\"title\":\"" + title + "\",\"create_time\":\"2026-01-01\",\"describe\":\"fast\","
                + "\"isAssembler\":\"" + isAssembler + "\",\"sale\":\"0\",\"version\":\"" + version + "\"}");
        Intent intent = new Intent().putExtra("shipId", 5).putExtra("title", title);
        ShipContentActivity content = Robolectric.buildActivity(ShipContentActivity.class, intent).setup().get();
        TextView author = content.findViewById(R.id.tv_shipContent_author);
        // The author text is set only once the details answer is handled, so the helper returns a
        // loaded screen.
        waitFor(() -> author.getText().toString().equals("ann"));
        return content;
    }

    private static String text(ShipContentActivity content, int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that the image view's drawable was created from, so icon swaps can
     * be compared with R.mipmap ids.
     */
    private static int image(ShipContentActivity content, int id) {
        return shadowOf(((ImageView) content.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheDetailsCoverAndReplies() throws Exception {
        // An 8 by 6 PNG; the assertion below expects the shown bitmap to be 40 wide, five times
        // the source width.
        server.answer(API + "shipPngCon", png(8, 6));
        // Only the second reply carries the Successed key, yet both replies must be listed as two
        // cells.
        server.answer(API + "shipCommentCon.html?id=5", "[{\"content\":\"nice\",\"username\":\"bob\",\"create_time\":\"t1\"},"
                + "{\"content\":\"fast\",\"username\":\"cy\",\"create_time\":\"t2\",\"Successed\":\"Successed\"}]");
        ShipContentActivity content = open("Nautilus", "0", "0.9");
        ImageView cover = content.findViewById(R.id.iv_shipContent_png);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable && cells(content, R.id.ll_shipContent_container).getChildCount() == 2);

        // Version 0.9 gets the bracketed note that the 1.0 of the other tests does not.
        assertEquals("游戏版本:v0.9(版本不同)", text(content, R.id.tv_shipContent_version));
        assertEquals(40, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        View second = cells(content, R.id.ll_shipContent_container).getChildAt(1);
        assertEquals("cy", text(second, R.id.tv_reply_cell_author));
        // Floors count from 1, so the second reply's floor text carries 2.
        assertEquals("第2楼", text(second, R.id.tv_reply_cell_floor));
    }

    @Test
    public void emptyReplyIsRefusedWithoutARequest() throws Exception {
        login();
        ShipContentActivity content = open("Nautilus", "0", "1.0");
        assertEquals("游戏版本:v1.0", text(content, R.id.tv_shipContent_version));

        // No reply text was typed, so a toast is shown instead of a request.
        content.onReplySendButtonClick(null);
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        // Idles the looper once, so a request sent anyway would be counted.
        waitFor(() -> true);
        assertEquals(0, count("sendCommentCon"));
    }

    @Test
    public void replyFavourAndDeletePostForTheUser() throws Exception {
        login();
        // One answer serves all four endpoints: result 1 for success, and isDel 0 for a ship that
        // is not deleted.
        String result1 = "{\"Successed\":\"Successed\",\"result\":1,\"msg\":\"ok\",\"isDel\":0}";
        server.answer(API + "shipIsDelCon.html?id=5", result1);
        server.answer(API + "sendCommentCon.html?id=5", result1);
        server.answer(API + "addFavourCon.html?id=5", result1);
        server.answer(API + "userDelShipCon.html?id=5", result1);
        ShipContentActivity content = open("Nautilus", "0", "1.0");
        ImageView delete = content.findViewById(R.id.iv_shipContent_delete);
        // The delete icon appears only once the shipIsDelCon check has answered for the logged-in
        // user.
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.delete, image(content, R.id.iv_shipContent_delete));
        assertTrue(wordShown(content, "删除"));

        ((EditText) content.findViewById(R.id.et_shipContent_reply)).setText("hi");
        content.onReplySendButtonClick(null);
        assertEquals("uid=7&code=c0de&shipId=5&content=hi", request("sendCommentCon").body);
        // Opening the screen as a user also sent shipIsDelCon and getFavourCon, and each request
        // went over https.
        assertTrue(request("shipIsDelCon").secure && request("getFavourCon").secure && request("sendCommentCon").secure);

        assertTrue(wordShown(content, "收藏"));
        tap(content.findViewById(R.id.iv_shipContent_favour));
        assertEquals("uid=7&code=c0de&shipId=5", request("addFavourCon").body);
        // The favour icon changes to favor1 only when the answer arrives.
        waitFor(() -> image(content, R.id.iv_shipContent_favour) == R.mipmap.favor1);

        tap(delete);
        assertTrue(request("addFavourCon").secure && request("userDelShipCon").secure);
        // Deleting changes the icon to redo, changes its word to the restore word, and shows the
        // player-deleted note.
        waitFor(() -> image(content, R.id.iv_shipContent_delete) == R.mipmap.redo);
        assertTrue(wordShown(content, "恢复"));
        assertEquals("玩家自行删除", text(content, R.id.tv_shipContent_isdel));
    }

    @Test
    public void downloadWritesTheShipFileForItsKind() throws Exception {
        String root = Environment.getExternalStorageDirectory().getPath() + "/SubmarineCraft/";
        // Each row holds the isAssembler value, the file body the server returns, and the path
        // under root where it must land: kind 0 goes to ships with .ship, and kind 1 goes to
        // ships3D with .ass.
        String[][] cases = {{"0", "{\"blocks\":[1]}", "ships/Nautilus.ship"}, {"1", "{\"dparts\":[2]}", "ships3D/Nautilus.ass"}};
        for (String[] kind : cases) {
            server.answer(API + "shipDownloadCon.html?id=5", kind[1]);
            ShipContentActivity content = open("Nautilus", kind[0], "1.0");
            content.onDownloadButtonClick(null);
            waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(kind[1], IUtil.readSD(content, root + kind[2]));
            // Resets the toast so the next round waits for a new toast and not the old one.
            ShadowToast.reset();
        }

        // A title with ../ parts must not create a file outside the SubmarineCraft folder.
        ShipContentActivity outside = open("../../escape", "0", "1.0");
        outside.onDownloadButtonClick(null);
        request("shipDownloadCon");
        // The loading bar is gone once the download has ended, whatever its result.
        waitFor(() -> outside.findViewById(R.id.pb_shipContent_loading).getVisibility() == View.GONE);
        assertFalse(new File(root + "../escape.ship").exists());
    }

    @Test
    public void authorOpensTheirShipsList() throws Exception {
        ShipContentActivity content = open("Nautilus", "0", "1.0");
        content.onUsernameClick(null);

        Intent tesu = assertStarted(content, TesuShipsListActivity.class);
        // The author's ships list gets the request path with the username as its query.
        assertEquals("userShipListCon.html?username=ann&", tesu.getStringExtra("tpFile"));
        assertEquals("ann的作品", tesu.getStringExtra("title"));
    }
}
