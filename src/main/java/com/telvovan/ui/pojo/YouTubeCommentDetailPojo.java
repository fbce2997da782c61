package com.telvovan.ui.pojo;

/**
 * One comment on a video: who wrote it, the text and when.
 */
public class YouTubeCommentDetailPojo {
	private String id;
	private String fullname;
	private String comment;
	private String created_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}
}
