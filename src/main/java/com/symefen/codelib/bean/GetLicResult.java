/*
 * Serializable result carrying a status and a check value; status stays -1 unless filled in.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class GetLicResult implements Serializable {

	private int status = -1;
	private String value;

	public String getCheckValue() {
		return value;
	}

	public int getResult() {
		return status;
	}

}
