package com.teltetec.submarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import gameserver.GameServerStub;

/**
 * Runs each test against a fresh game server stand-in, with the app's own settings file. Bytes that
 * are not an image decode to null, as on a device.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    protected GameServerStub server;

    @Before
    public void startServer() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server = new GameServerStub();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);
    }

    protected static void login() {
        settings().edit().putString("userId", "7").putString("code", "c0de").commit();
    }

    /** Lets the main looper handle what the app's worker threads post, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** How many requests the server got whose target contains part. */
    protected int count(String part) {
        int n = 0;
        for (GameServerStub.Request request : server.requests) {
            if (request.target.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** Waits for a request whose target contains part, and returns the last one. */
    protected GameServerStub.Request request(String part) throws InterruptedException {
        waitFor(() -> count(part) > 0);
        GameServerStub.Request found = null;
        for (GameServerStub.Request request : server.requests) {
            if (request.target.contains(part)) {
                found = request;
            }
        }
        return found;
    }

    /** Runs action and returns the target of the request it sent whose target contains part. */
    protected String sent(String part, Runnable action) throws InterruptedException {
        int before = count(part);
        action.run();
        waitFor(() -> count(part) > before);
        return request(part).target;
    }

    protected static Intent assertStarted(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The cell views of an MfListView built in the given container. */
    protected static ViewGroup cells(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        return (ViewGroup) ((ViewGroup) container.getChildAt(0)).getChildAt(1);
    }

    /** Taps the middle of a view through its window, as a finger would, so a view drawn over it would take the tap. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a text view with this word is on screen with a size. */
    protected static boolean wordShown(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view.getWidth() > 0) {
                return true;
            }
        }
        return false;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** One ship of a ships list, as the server sends it. */
    protected static String ship(int id, String title) {
        return "{\"ID\":\"" + id + "\",\"title\":\"" + title + "\",\"username\":\"ann\",\"download\":\"3\","
                + "\"favour\":\"2\",\"reply\":\"1\",\"create_time\":\"2026-01-01\",\"Successed\":\"Successed\"}";
    }

    protected static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }
}
