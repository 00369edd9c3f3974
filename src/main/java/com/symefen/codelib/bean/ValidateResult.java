/*
 * Serializable validation result holding a result code (default -1), a sign value and a remaining
 * count kept as text.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class ValidateResult implements Serializable {

	private int result = -1;
	private String signValue;
	private String remain;

	public String getRemainValue() {
		return remain;
	}

	public int getResult() {
		return result;
	}

	public String getSignValue() {
		return signValue;
	}

}
