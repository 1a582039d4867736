/*
 * Tests MessagesActivity against canned answers for its unread list (isUnread=1) and read list
 * (isUnread=0). The user is either logged in as 7 with code c0de or not logged in at all.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesActivityTest extends AppTest {
    private static final String MESSAGES = "/api/index.php/ApiMessages/getMessages.html";

    /**
     * Builds one message as the server sends it, with every field as a string and the Successed
     * marker key.
     */
    private static String message(int id, int type, int toId, String content) {
        return "{\"ID\":\"" + id + "\",\"type\":\"" + type + "\",\"toId\":\"" + toId + "\",\"content\":\"" + content
                + "\",\"create_time\":\"2026-01-01\",\"Successed\":\"Successed\"}";
    }

    @Test
    public void unreadAndReadListsAndATapOnAShipMessage() throws Exception {
        login();
        // The unread list holds two messages: message 1 of type 0 points at ship 42, and message 2
        // is a plain text.
        server.answer(MESSAGES + "?isUnread=1", "[" + message(1, 0, 42, "new reply") + "," + message(2, 1, 0, "hello") + "]");
        server.answer(MESSAGES + "?isUnread=0", "[" + message(3, 1, 0, "old") + "]");
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        waitFor(() -> cells(messages, R.id.ll_messages_container).getChildCount() == 2);
        assertEquals("uid=7&code=c0de", request("isUnread=1").body);
        assertEquals("hello", text(cells(messages, R.id.ll_messages_container).getChildAt(1), R.id.tv_messages_cell_content));

        // Tapping the first cell opens ShipContentActivity for ship 42 and also marks message 1 as
        // read with msgId=1.
        cells(messages, R.id.ll_messages_container).getChildAt(0).performClick();
        Intent ship = assertStarted(messages, ShipContentActivity.class);
        assertEquals(42, ship.getIntExtra("shipId", 0));
        assertEquals("uid=7&code=c0de&msgId=1", request("setMessagesIsReaded.html").body);
        assertTrue(request("isUnread=1").secure && request("setMessagesIsReaded.html").secure);

        // Switches to the read list, so the cell count drops from 2 to 1.
        messages.onReadedButtonClick(null);
        waitFor(() -> cells(messages, R.id.ll_messages_container).getChildCount() == 1);
        assertEquals("old", text(cells(messages, R.id.ll_messages_container).getChildAt(0), R.id.tv_messages_cell_content));
    }

    @Test
    public void loggedOutSendsNothing() throws Exception {
        Robolectric.buildActivity(MessagesActivity.class).setup();
        // Gives any worker thread time to send a request before the empty check; the looper is
        // then idled once.
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(server.requests.isEmpty());
    }
}
