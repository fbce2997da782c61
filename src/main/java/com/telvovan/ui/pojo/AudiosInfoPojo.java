/*
 * Wraps an AudioInfoDetailPojo list with BasePojo's title, message and status; list and elements
 * both serialize.
 */
package com.telvovan.ui.pojo;

import java.util.ArrayList;

public class AudiosInfoPojo extends BasePojo {
	private ArrayList<AudioInfoDetailPojo> Object;

	public ArrayList<AudioInfoDetailPojo> getObject() {
		return Object;
	}

	public void setObject(ArrayList<AudioInfoDetailPojo> object) {
		Object = object;
	}
}
