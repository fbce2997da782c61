/*
 * Carries one favourite flag as a string, not a boolean, null until set.
 */
package com.telvovan.ui.pojo;

public class IsFavPojo {

	private String isfavorite;

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}
}
