/*
 * Runs the ship upload screen under Robolectric against the local game server from AppTest, and
 * checks both the form it posts and the cases where it refuses to post. Before each test,
 * writeCaches puts a thumbnail and one cached ship of each kind under external storage, and the
 * activity reads them when its upload button is pressed. The tests then parse the recorded request
 * body back into fields. A test must call login() before pressing upload for anything to be sent,
 * and the logged-out test checks that nothing leaves the app until then.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ShipUploadActivityTest extends AppTest {
    private static final String UPLOAD = "/saves/index.php/ApiSaves/uploadCon.html";

    /**
     * Writes data to SubmarineCraft/cache/<name> under external storage, creating the folders
     * first and overwriting any earlier file, so a test can replace what writeCaches put there.
     */
    private static void cache(String name, byte[] data) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "SubmarineCraft/cache/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Before
    public void writeCaches() throws IOException {
        cache("thumbnail.cache", png(4, 4));
        // The two cached ships differ only in their last key ("ship" or "ass"), so the posted ship
        // field shows which file the activity read for each kind.
        cache("upload.cache.ship", "{\"w\":3,\"h\":5,\"ship\":1}".getBytes(StandardCharsets.UTF_8));
        cache("upload.cache.ass", "{\"w\":3,\"h\":5,\"ass\":1}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The extras carry the ship name and kind, and setup() takes the activity through create,
     * start and resume before it is returned.
     */
    private static ShipUploadActivity open(String shipName, boolean isAssembler) {
        Intent intent = new Intent().putExtra("shipName", shipName).putExtra("isAssembler", isAssembler);
        return Robolectric.buildActivity(ShipUploadActivity.class, intent).setup().get();
    }

    /**
     * Splits an URL-encoded body on "&" and then on the first "=", decoding each value as UTF-8; a
     * pair without "=" makes nameValue[1] throw, and a repeated name keeps its last value.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    @Test
    public void uploadPostsTheCachedShipOfEachKind() throws Exception {
        login();
        server.answer(UPLOAD, "{\"Successed\":\"Successed\",\"result\":1,\"msg\":\"上传成功\"}");
        // Each row holds the isAssembler extra, the isAssembler field expected in the form ("0" or
        // "1"), and the ship JSON cached for that kind by writeCaches.
        String[][] kinds = {{"false", "0", "{\"w\":3,\"h\":5,\"ship\":1}"}, {"true", "1", "{\"w\":3,\"h\":5,\"ass\":1}"}};
        for (String[] kind : kinds) {
            ShipUploadActivity upload = open("Nautilus", Boolean.parseBoolean(kind[0]));
            ((EditText) upload.findViewById(R.id.et_uploadship_describe)).setText("fast");
            upload.onUploadButtonClick(null);
            Map<String, String> fields = form(request(UPLOAD).body);
            // The upload has to arrive over TLS.
            assertTrue(request(UPLOAD).secure);

            assertEquals("Nautilus", fields.get("shipName"));
            assertEquals(kind[1], fields.get("isAssembler"));
            assertEquals(kind[2], fields.get("ship"));
            assertEquals("7", fields.get("uid"));
            assertEquals("1.0", fields.get("version"));
            assertEquals("fast", fields.get("describe"));
            // The MIME decoder accepts Base64 split into lines; bytes 1 to 3 of any PNG file spell
            // "PNG".
            byte[] png = Base64.getMimeDecoder().decode(fields.get("png"));
            assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
            // Waits for the server's msg text to appear as a toast, then clears toasts and
            // recorded requests so the second kind is checked only against its own request.
            waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            server.requests.clear();
        }
    }

    @Test
    public void loggedOutOpensLoginAndUploadsOnceLoggedIn() throws Exception {
        // No login and no isAssembler extra; the screen should open the login activity at once.
        ActivityController<ShipUploadActivity> screen = Robolectric.buildActivity(ShipUploadActivity.class,
                new Intent().putExtra("shipName", "Nautilus")).setup();
        ShipUploadActivity upload = screen.get();
        assertStarted(upload, LoginActivity.class);

        upload.onUploadButtonClick(null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Gives any background send 200 ms to reach the server before asserting that none arrived.
        Thread.sleep(200);
        assertTrue(server.requests.isEmpty());

        login();
        // Cycles the same activity through pause and resume after logging in; the next press must
        // post the same uid "7" that the first test expects after login().
        screen.pause().resume();
        upload.onUploadButtonClick(null);
        assertEquals("7", form(request(UPLOAD).body).get("uid"));
    }

    @Test
    public void unnamedAndEmptyShipsAreRefused() throws Exception {
        login();
        // The names "unname" and "Last Ship" are both refused with the same toast, even when
        // logged in.
        open("unname", false).onUploadButtonClick(null);
        assertEquals("请给船起一个名字", ShadowToast.getTextOfLatestToast());
        open("Last Ship", false).onUploadButtonClick(null);
        assertEquals("请给船起一个名字", ShadowToast.getTextOfLatestToast());

        // Replaces the cached ship with a 2×2 one whose blocks list is empty, which must be
        // refused as an empty ship without sending anything.
        cache("upload.cache.ship", "{\"w\":2,\"h\":2,\"blocks\":[]}".getBytes(StandardCharsets.UTF_8));
        open("Nautilus", false).onUploadButtonClick(null);
        assertEquals("不能上传空船", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertTrue(server.requests.isEmpty());
    }
}
