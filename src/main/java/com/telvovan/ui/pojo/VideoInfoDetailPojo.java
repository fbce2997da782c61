/*
 * One entry of a video list, wrapped as an ArrayList by VideoInfoPojo, held as mutable properties
 * with plain accessors. It carries the same values as VideoDetailMODPojo plus an ads string, and
 * implements Serializable with serialVersionUID 1L so saved instances stay readable while that
 * number is unchanged. Everything but videowatched is a string, left unparsed.
 */
package com.telvovan.ui.pojo;

import java.io.Serializable;

public class VideoInfoDetailPojo implements  Serializable{
	private static final long serialVersionUID = 1L;
	private String status;
	private String rating_valye;
	private String video_embed_id;
	private String url;
	private String thumbnail;
	private String title;
	private String murga_of_day;
	private String publish_date;
	/**
	 * Sort position as text; comparing as strings orders "10" before "9", so numeric ordering
	 * needs Integer.parseInt first.
	 */
	private String sort_no;
	private String id;
	private String description;
	private String isfavorite;
	private String created_date;
	private String sortordupdated;
	private String viewCount;
	private String ads;
	/**
	 * Primitive boolean: false unless setVideowatched(true) has run, so an absent value cannot be
	 * told apart from an explicit false.
	 */
	private boolean videowatched;

	public String getAds() {
		return ads;
	}

	public void setAds(String ads) {
		this.ads = ads;
	}

	public boolean getVideowatched() {
		return videowatched;
	}

	public void setVideowatched(boolean videowatched) {
		this.videowatched = videowatched;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVideo_embed_id() {
		return video_embed_id;
	}

	public void setVideo_embed_id(String video_embed_id) {
		this.video_embed_id = video_embed_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSort_no() {
		return sort_no;
	}

	public void setSort_no(String sort_no) {
		this.sort_no = sort_no;
	}

	public String getMurga_of_day() {
		return murga_of_day;
	}

	public void setMurga_of_day(String murga_of_day) {
		this.murga_of_day = murga_of_day;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
	
	public String getSortordupdated() {
		return sortordupdated;
	}

	public void setSortordupdated(String sortordupdated) {
		this.sortordupdated = sortordupdated;
	}

	public String getRating_valye() {
		return rating_valye;
	}

	public void setRating_valye(String rating_valye) {
		this.rating_valye = rating_valye;
	}

	/**
	 * Accessors are named isFavourite while the field is isfavorite, so accessor-based mapping
	 * exposes the property isFavourite and field-based mapping the key isfavorite;
	 * VideoDetailMODPojo uses getIsfavorite instead.
	 */
	public String getIsFavourite() {
		return isfavorite;
	}

	public void setIsFavourite(String isfavorite) {
		this.isfavorite = isfavorite;
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
