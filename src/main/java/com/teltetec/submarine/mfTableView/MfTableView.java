/*
 * Builds a collapsible sectioned table in a LinearLayout from an MfTableAdapter. update clears the
 * container and adds one root per section, holding a header area filled by the adapter and an
 * empty items area. Cells are built only when onHeaderClick expands a section, and a second click
 * removes them. Built cell views are stored in the cell array, which setSectionAndCellCount must
 * size before any expansion; the adapter and that array are kept across updates.
 */
package com.teltetec.submarine.mfTableView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MfTableView {
    private static final String debugTag = "MYTableView";

    private Context mContext;

    private MfTableAdapter mAdapter;

    private LinearLayout mContainer;
    private int mSection;
    private int mRow;
    /**
     * Indexed [section][row]. It stays null until setSectionAndCellCount runs, and update does not
     * reset it.
     */
    protected View[][] cell;

    public MfTableView(Context context, LinearLayout container) {
        this.mContext = context;
        this.mContainer = container;
    }

    public void setMyfjTableAdapter(MfTableAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void update() {
        show(true);
        clearTable();

        LinearLayout.LayoutParams params_MATCH_WRAP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params_WRAP_WRAP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params_head_MATCH_WRAP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int headerNum = mAdapter.getHeaderViewCount();
        for (int groupNum = 0; groupNum < headerNum; groupNum++) {
            // 1, 大titleLayout
            LinearLayout layout_root = new LinearLayout(mContext);
            layout_root.setOrientation(LinearLayout.VERTICAL);
            mContainer.addView(layout_root);
            layout_root.setLayoutParams(params_MATCH_WRAP);
            // The red background stays until the section is first expanded, which sets it
            // transparent; collapsing does not restore it.
            layout_root.setBackgroundColor(Color.rgb(255, 0, 0));

            //     小titleLayout
            RelativeLayout layout_head = new RelativeLayout(mContext);
            layout_root.addView(layout_head);
            layout_head.setLayoutParams(params_head_MATCH_WRAP);
            mAdapter.setHeaderView(layout_head, groupNum);

            // 2, 小itemLayout
            LinearLayout layout_items = new LinearLayout(mContext);
            layout_items.setOrientation(LinearLayout.VERTICAL);
            // The header area is root child 0 and the items area is child 1; onHeaderClick and
            // clearCellsOfHeader depend on this order.
            layout_root.addView(layout_items);
            layout_items.setLayoutParams(params_WRAP_WRAP);
        }
    }

    public void onHeaderClick(final int groupNum) {
        // The container's child index equals the section number, because update adds only roots,
        // in order.
        LinearLayout layout_root = (LinearLayout) mContainer.getChildAt(groupNum);
        LinearLayout layout_items = (LinearLayout) layout_root.getChildAt(1);
        layout_root.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // An empty items area counts as collapsed, so the click expands; otherwise it collapses. A
        // section whose adapter reports zero cells stays empty and expands again on every click.
        if (layout_items.getChildCount() == 0) {
            LinearLayout.LayoutParams params_WRAP_WRAP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            int itemNum = mAdapter.getCellViewCount(groupNum);
            for (int childNum = 0; childNum < itemNum; childNum++) {
                RelativeLayout itemLayout = new RelativeLayout(mContext);
                layout_items.addView(itemLayout);
                itemLayout.setLayoutParams(params_WRAP_WRAP);
                itemLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
                // Each row must fit the array. After setSectionAndCellCount(2, 5), a section
                // reporting 6 cells throws ArrayIndexOutOfBoundsException at childNum 5.
                cell[groupNum][childNum] = mAdapter.setCellView(itemLayout, groupNum, childNum);
            }
        } else {
            // Removes the views only; their entries in cell remain.
            clearCellsOfHeader(groupNum);
        }
    }

    public void setSectionAndCellCount(int sectionCount, int cellCount) {
        this.mSection = sectionCount;
        this.mRow = cellCount;
        // Allocates a new array and drops references to any cells built earlier. Every section
        // gets the same row capacity.
        cell = new View[mSection][mRow];
    }

    public View getCellView(int group, int row) {
        return cell[group][row];
    }

    private void clearTable() {
        mContainer.removeAllViews();
    }

    public void clearAllCell() {
        clearTable();
    }

    private void clearCellsOfHeader(int groupNum) {
        LinearLayout layout_root = (LinearLayout) mContainer.getChildAt(groupNum);
        LinearLayout layout_items = (LinearLayout) layout_root.getChildAt(1);
        layout_items.removeAllViews();
    }

    public void show(boolean isToShow) {
        if (isToShow) {
            mContainer.setVisibility(View.VISIBLE);
        } else {
            mContainer.setVisibility(View.GONE);
        }
    }
}
