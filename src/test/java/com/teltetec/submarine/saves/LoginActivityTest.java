/*
 * Tests LoginActivity's two paths through one button. A code the server knows (result 1) stores
 * userId, username and code, and the screen finishes. A new code (result 2) shows the register
 * area, and the next click sends the code, the typed username and the returned openId to the
 * register endpoint. Both requests must go over https.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {
    private static final String LOGIN = "/api/index.php/ApiLogin/loginCon.html";
    private static final String REGISTER = "/api/index.php/ApiLogin/registerCon.html";
    /**
     * The JSON body without its opening brace; the tests prepend "{". Both endpoints answer with
     * this same user, so assertStoredAndFinished fits either path.
     */
    private static final String USER = "\"result\":1,\"msg\":\"Successed\",\"userId\":\"7\",\"username\":\"ann\",\"code\":\"c0de\"}";

    private LoginActivity login;

    @Before
    public void open() {
        // Every test types the code abc, so each login or register body starts with code=abc.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_code)).setText("abc");
    }

    private void assertStoredAndFinished() throws InterruptedException {
        // Waits until the activity finishes, then reads the three values it is expected to have
        // stored.
        waitFor(login::isFinishing);
        assertEquals("7", settings().getString("userId", null));
        assertEquals("ann", settings().getString("username", null));
        assertEquals("c0de", settings().getString("code", null));
    }

    @Test
    public void knownCodeStoresTheUserAndFinishes() throws Exception {
        server.answer(LOGIN, "{" + USER);
        login.OnLoginButtonClick(null);

        assertEquals("code=abc", request(LOGIN).body);
        assertTrue(request(LOGIN).secure);
        assertStoredAndFinished();
    }

    @Test
    public void newCodeAsksForANameAndRegisters() throws Exception {
        server.answer(LOGIN, "{\"result\":2,\"msg\":\"Successed\",\"openId\":\"o1\",\"code\":\"abc\"}");
        login.OnLoginButtonClick(null);
        View register = login.findViewById(R.id.ll_login_register);
        // The register area appears only once the answer to the first click is handled on the main
        // looper, which waitFor keeps idling.
        waitFor(() -> register.getVisibility() == View.VISIBLE);

        server.answer(REGISTER, "{" + USER);
        ((EditText) login.findViewById(R.id.et_login_username)).setText("ann");
        login.OnLoginButtonClick(null);

        // The openId o1 comes from the login answer and not from the screen, so the activity must
        // keep it between the two clicks.
        assertEquals("code=abc&username=ann&openId=o1", request(REGISTER).body);
        assertTrue(request(REGISTER).secure);
        assertStoredAndFinished();
    }
}
