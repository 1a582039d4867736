/*
 * Builds a settings list in a LinearLayout from MfSettingViewCell objects and routes their events
 * to one MfSettingViewListener. addCell tags each cell's button or switch with the cell's position
 * in cellsList, and the inner listeners read that tag back to find the cell and its string tag. A
 * listener must be set before any cell is touched.
 */
package com.teltetec.submarine.mfSettingView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.teltetec.submarine.R;

import java.util.ArrayList;
import java.util.List;

public class MfSettingView {
    private Context mContext;
    private LinearLayout container;
    private MfSettingViewListener mSettingCellListener;

    /**
     * A cell's position in this list equals the integer tag on its widget; the list is only
     * appended to.
     */
    private List<MfSettingViewCell> cellsList;

    public MfSettingView(Context context, LinearLayout container) {
        this.mContext = context;
        this.container = container;

        cellsList = new ArrayList<>();
    }

    public void setSettingCellListener(MfSettingViewListener l) {
        this.mSettingCellListener = l;
    }

    public void addCell(MfSettingViewCell cell, boolean isEnd) {
        ViewGroup content = cell.getCellViewGroup();
        if (cell.getType() == MfSettingViewCell.Cell_Button) {
            Button btn_cellClick = (Button) content.findViewById(R.id.btn_setting_button_cellClick);
            // 根据当前作为tag， 点击事件回调时获取
            btn_cellClick.setTag(cellsList.size());
            btn_cellClick.setOnClickListener(new ButtonCellOnClickListener());
            if (isEnd) {
                content.findViewById(R.id.v_setting_button_cutLine).setVisibility(View.GONE);
                // The spacer is added to the container before the cell view, so it sits above the
                // cell marked as the end; that cell's divider is hidden.
                container.addView(View.inflate(mContext, R.layout.setting_cell_space, null));
            }
        } else if (cell.getType() == MfSettingViewCell.Cell_Switch) {
            Switch swCell = (Switch) content.findViewById(R.id.sw_settingCell_switch);
            // 根据当前作为tag， 点击事件回调时获取
            swCell.setTag(cellsList.size());
            // Because the listener is attached here, setSwitchChecked called before addCell fires
            // no callback, while a changed state set afterwards does.
            swCell.setOnCheckedChangeListener(new SwitchCellChangedListener());
            if (isEnd) {
                content.findViewById(R.id.v_setting_switch_cutLine).setVisibility(View.GONE);
                container.addView(View.inflate(mContext, R.layout.setting_cell_space, null));
            }
        }
        // A cell of any other type is still added but gets no listener.
        container.addView(content);

        cellsList.add(cell);
    }

    class ButtonCellOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            MfSettingViewCell cell = cellsList.get(index);
            String tag = cell.getTag();
            mSettingCellListener.onButtonCellClick((Button) v, cell, tag);
        }
    }

    class SwitchCellChangedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int index = (int) buttonView.getTag();
            MfSettingViewCell cell = cellsList.get(index);
            String tag = cell.getTag();
            mSettingCellListener.onSwitchCellChanged((Switch) buttonView, isChecked, cell, tag);
        }
    }
}
