package com.telvovan.ui.pojo;

/**
 * The logged-in user, with the session to send on later calls and the profile image URL.
 */
public class LoginUserDetailPojo extends RegisterUserDetailPojo {
	private String profile_image;

	public String getProfile_image() {
		return profile_image;
	}

	public void setProfile_image(String profile_image) {
		this.profile_image = profile_image;
	}
}
