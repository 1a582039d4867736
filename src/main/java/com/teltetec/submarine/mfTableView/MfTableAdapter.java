package com.teltetec.submarine.mfTableView;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies sections and cells to MfTableView. getHeaderViewCount is read on every update, and
 * getCellViewCount only when a section expands.
 */
public interface MfTableAdapter {
    /**
     * Set the header count
     *
     * @return the header count.
     */
    int getHeaderViewCount();

    /**
     * Return header view.
     * Edit the header view.
     *
     * @param parent  for header view
     * @param section thr section num
     */
    void setHeaderView(ViewGroup parent, int section);

    /**
     * Set the count of cells
     *
     * @param groupNum the num of header
     * @return return the count.
     */
    int getCellViewCount(int groupNum);//获取tableviqew的cell的数量

    /**
     * Return a cell view.
     * Edit cell view.
     *
     * @param parent  the parent of the cell
     * @param section the num of the header
     * @param row     the num of the cell
     * @return a cell view.
     */
    View setCellView(ViewGroup parent, int section, int row);
}
