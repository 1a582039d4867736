package com.teltetec.submarine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teltetec.submarine.saves.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host, Robolectric: the launcher SplashActivity, then the game activity
 * that it opens. Not part of the test suite; run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        UnityEnterActivity game = Robolectric.buildActivity(UnityEnterActivity.class, next).setup().get();
        System.out.println("SplashActivity opened " + game.getLocalClassName() + "; the game is running");
        assertTrue(splash.isFinishing());
    }
}
