/*
 * Response envelope carrying a list of YouTubeCommentDetailPojo entries, stored and returned as
 * the same reference.
 */
package com.telvovan.ui.pojo;

import java.util.ArrayList;

public class YoutubeCommentPojo extends BasePojo {
	private ArrayList<YouTubeCommentDetailPojo> Object;

	public ArrayList<YouTubeCommentDetailPojo> getObject() {
		return Object;
	}

	public void setObject(ArrayList<YouTubeCommentDetailPojo> object) {
		Object = object;
	}
}
