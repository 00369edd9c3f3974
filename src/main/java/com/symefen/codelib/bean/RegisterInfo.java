/*
 * Serializable holder for three strings, an AAID, a value and a token, each null until its setter
 * runs.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class RegisterInfo implements Serializable {

	private String AAID;
	private String value;
	private String token;

	public void setAAID(String AAID) {
		this.AAID = AAID;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
