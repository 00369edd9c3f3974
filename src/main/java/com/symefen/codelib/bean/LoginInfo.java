/*
 * A Serializable holder of three strings, filled only through setters, so it can be passed whole
 * as an intent extra or bundle value.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {

	private String clientId;
	private String clientSecret;
	private String vendorInfo;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setVendorInfo(String vendorInfo) {
		this.vendorInfo = vendorInfo;
	}

}
