package com.telvovan.ui.pojo;

/**
 * View count of a video as the video host reports it.
 */
public class YoutubeDetailPojo {
	private String viewCount;

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
}
