/*
 * A plain holder of the registered user's fields, each a String with a getter and a setter and no
 * checks, so any field not yet set stays null. LoginUserDetailPojo extends it and adds only the
 * profile image.
 */
package com.telvovan.ui.pojo;

/**
 * The user created by createAppUser, with the session to send on later calls.
 */
public class RegisterUserDetailPojo {
	/**
	 * Ids and times are kept as Strings, and no conversion to numbers or dates happens in this
	 * class.
	 */
	private String user_id;
	private String session;
	private String fullname;
	private String mobile;
	private String email;
	private String login_type;
	private String last_login_time;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLogin_type() {
		return login_type;
	}

	public void setLogin_type(String login_type) {
		this.login_type = login_type;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}
}
