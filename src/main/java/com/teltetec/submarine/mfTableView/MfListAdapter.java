/*
 * Supplies per-section cell counts and the view for each cell, with no header methods.
 */
package com.teltetec.submarine.mfTableView;

import android.view.View;
import android.view.ViewGroup;

public interface MfListAdapter {
    int getCellViewCount(int section);
    View setCellView(ViewGroup parent, int section, int row);
}
