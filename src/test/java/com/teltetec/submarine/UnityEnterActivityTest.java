/*
 * Tests the static Call* entry points of UnityEnterActivity against a game activity built fresh
 * before each test. Hub entry points are checked in two steps. First the game must start
 * SavesMainActivity. Then that hub, built from the started intent, must start the right tab or
 * none. Other checks read toasts, intent extras, granted permissions and the lines logged under
 * the UnityPlayer and InterstitialAD tags.
 */
package com.teltetec.submarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.teltetec.submarine.saves.SavesMainActivity;
import com.teltetec.submarine.saves.ShipUploadActivity;
import com.teltetec.submarine.saves.ShipsListActivity;
import com.teltetec.submarine.saves.WikiActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class UnityEnterActivityTest extends AppTest {
    private UnityEnterActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(UnityEnterActivity.class).setup().get();
    }

    /**
     * Fails unless the game's next started activity is the hub; building the hub from that intent
     * carries its tap extra into openTab.
     */
    private SavesMainActivity openHub() {
        Intent intent = assertStarted(game, SavesMainActivity.class);
        return Robolectric.buildActivity(SavesMainActivity.class, intent).setup().get();
    }

    @Test
    public void checkSDPermissionWarnsOnlyWithoutStorage() {
        // No storage permission is granted yet, so the call must show the warning toast.
        UnityEnterActivity.CallCheckSDPermission(game);
        assertEquals("您没有给予存储权限，游戏可能无法正常运行", ShadowToast.getTextOfLatestToast());

        // Clears the first toast so the null check below sees only what the second call shows.
        ShadowToast.reset();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityEnterActivity.CallCheckSDPermission(game);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void savesMainOpensTheShipsList() {
        UnityEnterActivity.CallSavesMain(game);
        Intent tab = assertStarted(openHub(), ShipsListActivity.class);
        // Default true makes the check fail if the extra is missing, so the ships tab must send
        // false itself.
        assertFalse(tab.getBooleanExtra("isAssembler", true));
    }

    @Test
    public void wikiOpensTheWikiTab() {
        UnityEnterActivity.CallWiki(game);
        assertStarted(openHub(), WikiActivity.class);
    }

    @Test
    public void personalStaysOnTheHub() {
        UnityEnterActivity.CallPersonal(game);
        // The personal tab starts nothing, so the hub has no next started activity.
        assertNull(shadowOf(openHub()).getNextStartedActivity());
    }

    @Test
    public void uploadShipPassesTheShipNameAndKind() {
        UnityEnterActivity.CallUploadShip(game, "Nautilus", true);
        Intent upload = assertStarted(game, ShipUploadActivity.class);
        assertEquals("Nautilus", upload.getStringExtra("shipName"));
        assertTrue(upload.getBooleanExtra("isAssembler", false));
    }

    @Test
    public void getUsernameSendsTheStoredNameOrNull() {
        // The first call runs before any username is stored, so its logged result carries null;
        // the second one reads ann.
        UnityEnterActivity.CallGetUsername(game);
        settings().edit().putString("username", "ann").commit();
        UnityEnterActivity.CallGetUsername(game);

        // One line per call, in call order, each naming the Main Camera object's
        // onGetUsernameResult with the value sent.
        assertEquals(Arrays.asList("Main Camera.onGetUsernameResult(null)", "Main Camera.onGetUsernameResult(ann)"),
                logs("UnityPlayer"));
    }

    @Test
    public void interstitialIsLoadedThenClosedOnce() throws Exception {
        UnityEnterActivity.CallShowInterstitialAD(game);
        // Idles the main looper once, so whatever the load posts is handled before the close
        // calls.
        waitFor(() -> true);
        UnityEnterActivity.CallCloseInterstitialAD(game);
        UnityEnterActivity.CallCloseInterstitialAD(game);

        // Only one close line is expected, so the second close call must log nothing.
        assertEquals(Arrays.asList("load YOUR_GDT_INTERSTITIAL_POS_ID", "close YOUR_GDT_INTERSTITIAL_POS_ID"),
                logs("InterstitialAD"));
    }
}
