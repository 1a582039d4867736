/*
 * Tests the saves hub opened on tab 3, which starts nothing and leaves the personal cells in view.
 * The tests cover the ad switch, the login and messages buttons, and the tab bar.
 */
package com.teltetec.submarine.saves;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Switch;

import com.teltetec.submarine.AppTest;
import com.teltetec.submarine.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SavesMainActivityTest extends AppTest {
    private SavesMainActivity hub;
    private ViewGroup personal;

    @Before
    public void openPersonal() {
        // 3 is not 0, 1 or 2, so openTab returns without starting anything, and assertStarted
        // below sees only what the clicks start.
        Intent intent = new Intent().putExtra("tap", 3);
        hub = Robolectric.buildActivity(SavesMainActivity.class, intent).setup().get();
        personal = hub.findViewById(R.id.ll_savesMain_personal);
    }

    @Test
    public void showAdSwitchWritesTheSetting() {
        // The ad switch is the only switch cell, so the cell layout's switch id finds it.
        Switch showAD = hub.findViewById(R.id.sw_settingCell_switch);
        // Starts checked, because nothing has stored isUserShowAD yet.
        assertTrue(showAD.isChecked());

        showAD.performClick();
        assertFalse(settings().getBoolean("isUserShowAD", true));
    }

    @Test
    public void buttonCellsOpenLoginAndMessages() {
        // Child 0 is the login cell and child 1 is the messages cell, in the order initPersonal
        // adds them.
        personal.getChildAt(0).findViewById(R.id.btn_setting_button_cellClick).performClick();
        assertStarted(hub, LoginActivity.class);

        personal.getChildAt(1).findViewById(R.id.btn_setting_button_cellClick).performClick();
        assertStarted(hub, MessagesActivity.class);
    }

    @Test
    public void tabBarOpensTheAssemblerShipsList() {
        // The tab bar is the first child of the personal area's parent; its second button carries
        // tag 1, the assembler list.
        ViewGroup bar = (ViewGroup) ((ViewGroup) personal.getParent()).getChildAt(0);
        bar.getChildAt(1).performClick();

        assertTrue(assertStarted(hub, ShipsListActivity.class).getBooleanExtra("isAssembler", false));
    }
}
