/*
 * Response envelope carrying one RegisterUserDetailPojo payload beside BasePojo's title, message
 * and status.
 */
package com.telvovan.ui.pojo;

public class RegisterUserPojo extends BasePojo {
	private RegisterUserDetailPojo Object;

	public RegisterUserDetailPojo getObject() {
		return Object;
	}

	public void setObject(RegisterUserDetailPojo object) {
		Object = object;
	}

}
