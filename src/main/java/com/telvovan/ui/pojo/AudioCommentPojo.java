/*
 * Response envelope carrying a list of AudioCommentDetailPojo entries beside BasePojo's title,
 * message and status.
 */
package com.telvovan.ui.pojo;

import java.util.ArrayList;

public class AudioCommentPojo extends BasePojo {
	ArrayList<AudioCommentDetailPojo> Object;

	public ArrayList<AudioCommentDetailPojo> getObject() {
		return Object;
	}

	public void setObject(ArrayList<AudioCommentDetailPojo> object) {
		Object = object;
	}
}
