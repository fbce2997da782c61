/*
 * Base of the response envelopes here: title, message and status strings with plain accessors,
 * which each subclass extends with its own Object payload and inherits Serializable from.
 */
package com.telvovan.ui.pojo;

import java.io.Serializable;

public class BasePojo implements Serializable {
	private String Title;
	private String Message;
	private String Status;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
