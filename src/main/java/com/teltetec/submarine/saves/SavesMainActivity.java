/*
 * Builds the saves hub. On create it loads the app's settings file, fills the personal area with
 * two button cells and an ad switch, and then opens the tab named by the "tap" extra. Tabs 0 and 1
 * start ShipsListActivity with isAssembler false or true, and tab 2 starts WikiActivity. Any other
 * value starts nothing and leaves the personal settings on screen. The settings field gives the
 * switch its start state, and the cell listener writes the switch back into it whenever it
 * changes.
 */
package com.teltetec.submarine.saves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.teltetec.submarine.R;
import com.teltetec.submarine.mfSettingView.MfSettingView;
import com.teltetec.submarine.mfSettingView.MfSettingViewCell;
import com.teltetec.submarine.mfSettingView.MfSettingViewListener;

/**
 * The saves hub: a bar of four tabs (ships, assembler ships, wiki, personal) above the personal
 * settings. The int extra "tap" picks the tab opened at start (absent: 0, the ships list).
 */
public class SavesMainActivity extends Activity {
	/**
	 * Opened in onCreate before initPersonal, which reads isUserShowAD from it;
	 * PersonalCellListener writes the same key.
	 */
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saves_main);
		settings = getSharedPreferences("SCraftSetting_file", Context.MODE_PRIVATE);

		initPersonal();
		// Runs after initPersonal, so the personal cells exist even when a tab activity is started
		// at once; the hub stays underneath the started screen.
		openTab(getIntent().getIntExtra("tap", 0));
	}

	private void initPersonal() {
		MfSettingView settingView = new MfSettingView(this, (LinearLayout) findViewById(R.id.ll_savesMain_personal));
		settingView.setSettingCellListener(new PersonalCellListener());

		MfSettingViewCell loginCell = new MfSettingViewCell(this, MfSettingViewCell.Cell_Button);
		loginCell.setButton("登录", "login");
		settingView.addCell(loginCell, false);

		MfSettingViewCell messagesCell = new MfSettingViewCell(this, MfSettingViewCell.Cell_Button);
		messagesCell.setButton("我的消息", "messages");
		settingView.addCell(messagesCell, false);

		MfSettingViewCell showADCell = new MfSettingViewCell(this, MfSettingViewCell.Cell_Switch);
		showADCell.setSwitch("显示广告", null, "showAD");
		// Default true: with no stored value the switch starts checked.
		showADCell.setSwitchChecked(settings.getBoolean("isUserShowAD", true));
		settingView.addCell(showADCell, true);
	}

	public void onTabButtonClick(View v) {
		// Each tab button's tag is parsed as a number, so a tag of "1" opens the assembler ships
		// list.
		openTab(Integer.parseInt((String) v.getTag()));
	}

	private void openTab(int tap) {
		Intent intent;
		// Tab 0 gives isAssembler false and tab 1 gives true, so both share one list screen.
		if (tap == 0 || tap == 1) {
			intent = new Intent(this, ShipsListActivity.class);
			intent.putExtra("isAssembler", tap == 1);
		} else if (tap == 2) {
			intent = new Intent(this, WikiActivity.class);
		} else {
			// personal: the settings on this hub
			return;
		}
		startActivity(intent);
	}

	class PersonalCellListener extends MfSettingViewListener {
		@Override
		public void onButtonCellClick(Button v, MfSettingViewCell cell, String tag) {
			// Any tag other than "login" opens MessagesActivity.
			if (tag.equals("login")) {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			} else {
				startActivity(new Intent(getApplicationContext(), MessagesActivity.class));
			}
		}

		@Override
		public void onSwitchCellChanged(Switch sw, boolean isChecked, MfSettingViewCell cell, String tag) {
			// apply updates the in-memory value at once and writes the file in the background, so
			// a read right after the change sees the new value.
			settings.edit().putBoolean("isUserShowAD", isChecked).apply();
		}
	}
}
