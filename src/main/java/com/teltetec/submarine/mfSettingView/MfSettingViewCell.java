/*
 * Holds one settings row. The constructor inflates a button or switch layout by type, and the
 * setters fill in its texts and store a string tag. MfSettingView then adds the view and reads the
 * type and tag.
 */
package com.teltetec.submarine.mfSettingView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.teltetec.submarine.R;

public class MfSettingViewCell {
    public final static int Cell_Button = 0;
    public final static int Cell_Switch = 1;

    private Context mContext;
    private int mType;
    private ViewGroup cellViewGroup;
    private String tag;

    /**
     * @param context Context
     * @param type    Cell_Button
     *                Cell_Switch
     */
    public MfSettingViewCell(Context context, int type) {
        this.mContext = context;
        this.mType = type;

        // The type must be Cell_Button or Cell_Switch; any other value leaves cellViewGroup null.
        if (this.mType == MfSettingViewCell.Cell_Button) {
            this.cellViewGroup = (ViewGroup) View.inflate(mContext, R.layout.setting_cell_button, null);
        } else if (this.mType == MfSettingViewCell.Cell_Switch) {
            this.cellViewGroup = (ViewGroup) View.inflate(mContext, R.layout.setting_cell_switch, null);
        }
    }

    /**
     * Use this only on a Cell_Button cell, since the title is looked up in the button layout. The
     * tag is the string passed to the listener on click.
     */
    public void setButton(String title, String tag) {
        TextView tvTitle = (TextView) cellViewGroup.findViewById(R.id.tv_settingCell_button_title);
        tvTitle.setText(title);

        this.tag = tag;
    }

    public void setSwitch(String title, String info, String tag) {
        TextView tvTitle = (TextView) cellViewGroup.findViewById(R.id.tv_settingCell_switch_title);
        tvTitle.setText(title);
        TextView tvInfo = (TextView) cellViewGroup.findViewById(R.id.tv_setting_switch_info);
        // A null info hides the info line. A later call with text sets the text but does not make
        // the line visible again.
        if (info == null) {
            tvInfo.setVisibility(View.GONE);
        } else {
            tvInfo.setText(info);
        }

        this.tag = tag;
    }

    /**
     * Once the cell is added, a changed state here reaches the listener's switch callback.
     */
    public void setSwitchChecked(boolean isChecked) {
        Switch sw = (Switch) cellViewGroup.findViewById(R.id.sw_settingCell_switch);
        sw.setChecked(isChecked);
    }

    public ViewGroup getCellViewGroup() {
        return cellViewGroup;
    }

    public int getType() {
        return mType;
    }

    public String getTag() {
        return tag;
    }
}
