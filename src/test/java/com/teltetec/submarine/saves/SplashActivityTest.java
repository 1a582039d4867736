/*
 * Checks the launch screen's two paths into the game: with ads on, it requests one splash ad and
 * starts the game once that ad reports no ad; with ads turned off in settings, it starts the game
 * without asking for an ad.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.UnityEnterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class SplashActivityTest extends AppTest {

    @Before
    public void firstOpen() {
        // isFirstOpen is static, so it is set back to true before each test, ensuring an earlier
        // launch in the same JVM does not change the path taken.
        SplashActivity.isFirstOpen = true;
    }

    @Test
    public void launchAsksForTheSplashAdThenOpensTheGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash ad's no-ad answer is posted to the main looper, so the test waits until the
        // screen finishes instead of asserting straight after setup.
        waitFor(splash::isFinishing);

        // Exactly one load is logged, for the position id the app passes.
        assertEquals(Collections.singletonList("load YOUR_GDT_SPLASH_POS_ID"), logs("SplashAD"));
        assertStarted(splash, UnityEnterActivity.class);
    }

    @Test
    public void launchWithAdsTurnedOffOpensTheGameWithoutAnAd() throws Exception {
        // commit() writes the setting before the activity is built and reads it.
        settings().edit().putBoolean("isUserShowAD", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // No waiting is needed here: without an ad, the screen finishes during setup.
        assertTrue(splash.isFinishing());
        assertTrue(logs("SplashAD").isEmpty());
        assertStarted(splash, UnityEnterActivity.class);
    }
}
