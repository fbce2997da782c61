/*
 * Flat holder for one audio item's attributes, each set and read through a plain accessor pair
 * with no validation or conversion. Apart from the boolean videowatched, every value is kept as
 * text, so counts, ratings, sort positions, dates and the favourite flag arrive and leave as
 * strings and callers must parse them themselves.
 */
package com.telvovan.ui.pojo;

/**
 * @category Audio detail for audio of the day
 */
public class AudioDetailMODPojo {
	private static final long serialVersionUID = 1L;
	private String title;
	private String murga_of_day;
	/**
	 * A primitive, so it reads false until setVideowatched(true) is called; the audio list class
	 * names its counterpart audiowatched instead.
	 */
	private boolean videowatched;
	private String rating_value;
	private String imagefile;
	/**
	 * Text, not a number: a caller needing arithmetic parses it, e.g. Integer.parseInt("12") gives
	 * 12, while a null or non-numeric value throws NumberFormatException.
	 */
	private String views;
	private String audiofile;
	private String created_date;
	private String sort_no;
	private String description;
	private String id;
	/**
	 * Favourite state kept as a string rather than a boolean, so callers compare its text; it is
	 * null when never set.
	 */
	private String isfavorite;
	private String status;
	private String sortordupdated;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean getVideowatched() {
		return videowatched;
	}

	public void setVideowatched(boolean videowatched) {
		this.videowatched = videowatched;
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

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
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
