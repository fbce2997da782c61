/*
 * Holds one entry of an audio list as plain mutable properties; AudiosInfoPojo wraps an ArrayList
 * of these. It implements Serializable with a fixed serialVersionUID of 1L, so instances can be
 * written with Java object serialization and read back as long as that number is unchanged. Except
 * for the boolean audiowatched, all values are strings with no parsing or checks in the accessors.
 */
package com.telvovan.ui.pojo;

import java.io.Serializable;

public class AudioInfoDetailPojo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String murga_of_day;
	/**
	 * Defaults to false; its accessor pair follows the boolean is-prefix convention,
	 * isAudiowatched, unlike getVideowatched in the video classes.
	 */
	private boolean audiowatched;
	private String rating_value;
	private String imagefile;
	private String views;
	private String audiofile;
	private String created_date;
	/**
	 * Sort position as text; comparing two of these as strings puts "10" before "9", so numeric
	 * ordering needs Integer.parseInt first.
	 */
	private String sort_no;
	private String description;
	private String id;
	private String isfavorite;
	private String status;
	private String sortordupdated;
	private String ads;

	public String getAds() {
		return ads;
	}

	public void setAds(String ads) {
		this.ads = ads;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isAudiowatched() {
		return audiowatched;
	}

	public void setAudiowatched(boolean audiowatched) {
		this.audiowatched = audiowatched;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSort_no() {
		return sort_no;
	}

	public void setSort_no(String sort_no) {
		this.sort_no = sort_no;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}

	public String getAudiofile() {
		return audiofile;
	}

	public void setAudiofile(String audiofile) {
		this.audiofile = audiofile;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getImagefile() {
		return imagefile;
	}

	public void setImagefile(String imagefile) {
		this.imagefile = imagefile;
	}

	public String getRating_value() {
		return rating_value;
	}

	public void setRating_value(String rating_value) {
		this.rating_value = rating_value;
	}

	public String getMurga_of_day() {
		return murga_of_day;
	}

	public void setMurga_of_day(String murga_of_day) {
		this.murga_of_day = murga_of_day;
	}

	/**
	 * The accessor names spell isFavourite while the field is isfavorite, so a mapper that works
	 * through accessors sees the property isFavourite and one that reads fields sees isfavorite.
	 */
	public String getIsFavourite() {
		return isfavorite;
	}

	public void setIsFavourite(String isfavorite) {
		this.isfavorite = isfavorite;
	}

	public String getSortordupdated() {
		return sortordupdated;
	}

	public void setSortordupdated(String sortordupdated) {
		this.sortordupdated = sortordupdated;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
