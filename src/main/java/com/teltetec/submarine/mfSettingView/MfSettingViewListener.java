/*
 * Callback base with empty default bodies, so a subclass overrides only the cell kinds it handles.
 */
package com.teltetec.submarine.mfSettingView;

import android.widget.Button;
import android.widget.Switch;

public class MfSettingViewListener {
    public void onButtonCellClick(Button v, MfSettingViewCell cell, String tag) {

    }

    public void onSwitchCellChanged(Switch sw, boolean isChecked, MfSettingViewCell cell, String tag) {

    }
}
