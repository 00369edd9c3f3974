/*
 * Serializable holder for a platform, access id and value, filled through setters; it has no
 * getters.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class GetLicInfo implements Serializable {

	private String platform;
	private String accessId;
	private String value;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
