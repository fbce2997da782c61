/*
 * Response envelope whose payload is one RatingDetailPojo.
 */
package com.telvovan.ui.pojo;

public class RatingPojo extends BasePojo {
	private RatingDetailPojo Object;

	public RatingDetailPojo getObject() {
		return Object;
	}

	public void setObject(RatingDetailPojo object) {
		Object = object;
	}
}
