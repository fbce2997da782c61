/*
 * Response envelope carrying a FavouriteVideoDetailInfoPojo list; setObject keeps the caller's
 * reference, and getObject is null until then.
 */
package com.telvovan.ui.pojo;

import java.util.ArrayList;

public class FavouriteVideosInfoPojo extends BasePojo {
	private ArrayList<FavouriteVideoDetailInfoPojo> Object;

	public ArrayList<FavouriteVideoDetailInfoPojo> getObject() {
		return Object;
	}

	public void setObject(ArrayList<FavouriteVideoDetailInfoPojo> object) {
		Object = object;
	}
}
