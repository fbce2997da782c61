package com.telvovan.ui.pojo;

/**
 * The server's latest app version: its code, its name and whether the update is forced ("true").
 */
public class VersionDetailPojo {
	private String force_update;
	private String code;
	private String ver;

	public String getForce_update() {
		return force_update;
	}

	public void setForce_update(String force_update) {
		this.force_update = force_update;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}
}
