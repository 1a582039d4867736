/*
 * Checks the HTTP manager's rules against the local server: which error code each kind of failure
 * reports, that a reused manager honours a new timeout, that managers share at most one timer
 * thread, how the JSON getters treat the success marker and missing keys, and how MfPostParam
 * signs a request. Each request goes through send, which installs a listener and waits until one
 * of its callbacks has run, so errors are recorded in request order.
 */
package com.teltetec.submarine.tpHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltetec.submarine.AppTest;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TpHttpRulesTest extends AppTest {
    /**
     * Requests built from BASE arrive at the server under /rules/, as the answered paths show.
     */
    private static final String BASE = "http://api.example/rules/";

    /** Sends one request and returns the manager once its answer (or error) has been handled. */
    private TpHttpManager send(TpHttpManager manager, List<Integer> errors) throws InterruptedException {
        // A one-element array lets the anonymous listener set a flag that waitFor can poll; every
        // callback sets it, so send returns after a success, an image or an error alike.
        boolean[] done = {false};
        manager.setHttpListener(new TpHttpListener() {
            @Override
            public void onGetResponse(TpHttpManager m) {
                done[0] = true;
            }

            @Override
            public void onGetImageResponse(TpHttpManager m, android.graphics.Bitmap bitmap) {
                done[0] = true;
            }

            @Override
            public void onResponseError(TpHttpManager m, int code) {
                errors.add(code);
                done[0] = true;
            }
        });
        manager.send();
        waitFor(() -> done[0]);
        return manager;
    }

    /**
     * setTpGet("Rules", method) targets /rules/index.php/Rules/<method>; checkSuccess decides
     * whether the answer must carry the "Successed" marker to count as a success.
     */
    private TpHttpManager get(String method, boolean checkSuccess, List<Integer> errors) throws InterruptedException {
        TpHttpManager manager = new TpHttpManager(RuntimeEnvironment.getApplication(), BASE);
        manager.setIsCheckSuccessedText(checkSuccess);
        manager.setTpGet("Rules", method);
        return send(manager, errors);
    }

    @Test
    public void failedAnswersReachOnResponseErrorWithTheirCode() throws Exception {
        server.answer("/rules/index.php/Rules/plain", "no marker here");
        server.answer("/rules/text.png", "not an image");
        List<Integer> errors = new ArrayList<>();

        // Three failures in order: no answer (404) gives -1, text without the marker while
        // checking gives -3, and text sent back for an image request gives -4.
        TpHttpManager missing = get("missing", false, errors);
        get("plain", true, errors);
        TpHttpManager image = new TpHttpManager(RuntimeEnvironment.getApplication(), BASE);
        image.setTpGetImage("text.png");
        send(image, errors);

        assertEquals(List.of(-1, -3, -4), errors);
        assertEquals("HTTP状态码为:404", missing.getErrorMsg(-1));
    }

    @Test
    public void aLaterRequestOnTheSameManagerStillTimesOut() throws Exception {
        server.answer("/rules/index.php/Rules/plain", "no marker here");
        List<Integer> errors = new ArrayList<>();
        // The first request succeeds because marker checking is off; the same manager is then
        // pointed at port 1 with a 300 ms limit and must report -5.
        TpHttpManager manager = get("plain", false, errors);

        manager.setGet("http://api.example:1/rules/closed");
        manager.setTimeOut(300);
        send(manager, errors);
        assertEquals(List.of(-5), errors);
    }

    @Test
    public void managersShareOneTimerThread() {
        // Creating three managers may start one new thread at most.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 3; i++) {
            new TpHttpManager(RuntimeEnvironment.getApplication(), BASE);
        }
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertTrue(started.size() <= 1);
    }

    @Test
    public void jsonReadersFollowTheSuccessMarker() throws Exception {
        server.answer("/rules/index.php/Rules/list", "[{\"a\":1},{\"a\":2},{\"Successed\":\"Successed\"}]");
        server.answer("/rules/index.php/Rules/object", "{\"n\":\"5\",\"off\":\"0\",\"on\":\"1\",\"Successed\":\"Successed\"}");
        List<Integer> errors = new ArrayList<>();

        // With checking on, the trailing marker object is not counted, so three elements give a
        // length of 2; with checking off, all 3 are counted.
        assertEquals(2, get("list", true, errors).jsonArrGetLength());
        assertEquals(3, get("list", false, errors).jsonArrGetLength());
        TpHttpManager object = get("object", true, errors);
        // The string "5" reads as 5, while "0" and "1" read as false and true; absent keys give
        // "", 0 and false instead of an error.
        assertEquals(5, object.jsonGetInt("n"));
        assertFalse(object.jsonGetBool("off"));
        assertTrue(object.jsonGetBool("on"));
        assertEquals("", object.jsonGetString("absent"));
        assertEquals(0, object.jsonGetInt("absent"));
        assertFalse(object.jsonGetBool("absent"));
        // On an array answer, the object getters return the same defaults.
        TpHttpManager list = get("list", true, errors);
        assertEquals("", list.jsonGetString("a"));
        assertEquals(0, list.jsonGetInt("a"));
        // None of these reads may reach onResponseError.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void timestampSignIsTheMd5OfTheValuesAndTheKey() throws Exception {
        // Parameters end up in the order uid, shipId, timestamp, sign.
        MfPostParam param = new MfPostParam("uid", "7");
        param.addParam("shipId", 5);
        param.addTimestampMd5("secret");

        List<NameValuePair> params = param.getParams();
        assertEquals("timestamp", params.get(2).getName());
        String timestamp = params.get(2).getValue();
        // The timestamp is in seconds and must be within 60 of the current time.
        assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) < 60);
        // The sign is the MD5 of the values in order plus the key, here "7" + "5" + timestamp +
        // "secret", written as 32 lowercase hex digits with leading zeros kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("75" + timestamp + "secret").getBytes(StandardCharsets.UTF_8));
        assertEquals("sign", params.get(3).getName());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.get(3).getValue());
    }
}
