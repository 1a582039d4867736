/*
 * Holds one banner entry; each new entry starts flagged for download.
 */
package com.teltetec.submarine.tool.tpPageView;

public class TpPageViewInfo {

	public int rank, id;
	public String title, onClickUrl, netImagesName;
	public boolean isNeedUpdate;

	public TpPageViewInfo() {
		isNeedUpdate = true;
	}

}
