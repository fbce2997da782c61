/*
 * Rating payload for RatingPojo: three independent string values, a general rate_Value plus
 * separate video and audio ratings, stored as given without parsing, so each stays null until its
 * setter runs.
 */
package com.telvovan.ui.pojo;

public class RatingDetailPojo {
	private String rate_Value;
	private String videoRating;
	private String audioRating;

	public String getAudioRating() {
		return audioRating;
	}

	public void setAudioRating(String audioRating) {
		this.audioRating = audioRating;
	}

	public String getRate_Value() {
		return rate_Value;
	}

	public void setRate_Value(String rate_Value) {
		this.rate_Value = rate_Value;
	}

	public String getVideoRating() {
		return videoRating;
	}

	public void setVideoRating(String videoRating) {
		this.videoRating = videoRating;
	}
}
