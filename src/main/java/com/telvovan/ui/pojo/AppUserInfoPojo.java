/*
 * Pairs BasePojo's title, message and status with one LoginUserDetailPojo payload, null until set.
 */
package com.telvovan.ui.pojo;

public class AppUserInfoPojo extends BasePojo {
	private LoginUserDetailPojo Object;

	public LoginUserDetailPojo getObject() {
		return Object;
	}

	public void setObject(LoginUserDetailPojo object) {
		Object = object;
	}
}
