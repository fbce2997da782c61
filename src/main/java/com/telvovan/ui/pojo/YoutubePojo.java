/*
 * Response envelope whose payload is one YoutubeDetailPojo, null until set.
 */
package com.telvovan.ui.pojo;

public class YoutubePojo extends BasePojo {
	private YoutubeDetailPojo Object;

	public YoutubeDetailPojo getObject() {
		return Object;
	}

	public void setObject(YoutubeDetailPojo object) {
		Object = object;
	}
}
