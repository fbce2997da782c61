/*
 * Response envelope carrying a list of FavouriteAudioDetailInfoPojo entries; getObject hands back
 * the stored list itself, so edits show through.
 */
package com.telvovan.ui.pojo;

import java.util.ArrayList;

public class FavouriteAudiosInfoPojo extends BasePojo {
	private ArrayList<FavouriteAudioDetailInfoPojo> Object;

	public ArrayList<FavouriteAudioDetailInfoPojo> getObject() {
		return Object;
	}

	public void setObject(ArrayList<FavouriteAudioDetailInfoPojo> object) {
		Object = object;
	}
}
