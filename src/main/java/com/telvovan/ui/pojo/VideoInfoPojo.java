/*
 * Wraps a VideoInfoDetailPojo list with BasePojo's title, message and status; list and elements
 * are all Serializable.
 */
package com.telvovan.ui.pojo;

import java.util.ArrayList;

public class VideoInfoPojo extends BasePojo {
	private ArrayList<VideoInfoDetailPojo> Object;

	public ArrayList<VideoInfoDetailPojo> getObject() {
		return Object;
	}

	public void setObject(ArrayList<VideoInfoDetailPojo> object) {
		Object = object;
	}
}
