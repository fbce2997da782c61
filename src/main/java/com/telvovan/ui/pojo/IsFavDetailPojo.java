/*
 * Response envelope whose payload is a single IsFavPojo favourite flag.
 */
package com.telvovan.ui.pojo;

public class IsFavDetailPojo extends BasePojo {
	private IsFavPojo Object;

	public IsFavPojo getObject() {
		return Object;
	}

	public void setObject(IsFavPojo object) {
		Object = object;
	}
}
