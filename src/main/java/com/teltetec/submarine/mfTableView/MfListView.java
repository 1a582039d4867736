package com.teltetec.submarine.mfTableView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A table with exactly one section and no header, expanded on every update.
 */
public class MfListView extends MfTableView {
    private final static String debugTag = "MfListView";

    private MfListAdapter mAdapter;

    public MfListView(Context context, LinearLayout container) {
        super(context, container);

        // This internal adapter forwards cell calls to mAdapter, so setMfListAdapter must be
        // called before update.
        setMyfjTableAdapter(new TableAdapter());
    }

    public void setMfListAdapter(MfListAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Call this before update. The count must be at least the adapter's cell count, or storing
     * views runs past the array.
     */
    public void setCellCount(int count) {
        setSectionAndCellCount(1, count);
    }

    public View getCellView(int row) {
        return cell[0][row];
    }

    @Override
    public void update() {
        super.update();

        // The items layout is freshly rebuilt and empty, so this click fills the cells instead of
        // collapsing them.
        onHeaderClick(0);
    }

    class TableAdapter implements MfTableAdapter {

        @Override
        public int getHeaderViewCount() {
            // Exactly one section, which gives the single list root.
            return 1;
        }

        @Override
        public void setHeaderView(ViewGroup parent, int section) {
            // No header view in listView
        }

        @Override
        public int getCellViewCount(int section) {
            return mAdapter.getCellViewCount(section);
        }

        @Override
        public View setCellView(ViewGroup parent, int section, int row) {
            return mAdapter.setCellView(parent, section, row);
        }
    }
}
