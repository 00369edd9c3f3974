/*
 * Serializable login result with a token and a result code that is -1 until filled in.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {

	private int result = -1;
	private String token;

	public int getResult() {
		return result;
	}

	public String getToken() {
		return token;
	}

}
