/*
 * Response envelope whose payload is one VersionDetailPojo, null until set.
 */
package com.telvovan.ui.pojo;

public class VersionPojo extends BasePojo {
	private VersionDetailPojo Object;

	public VersionDetailPojo getObject() {
		return Object;
	}

	public void setObject(VersionDetailPojo object) {
		Object = object;
	}
}
