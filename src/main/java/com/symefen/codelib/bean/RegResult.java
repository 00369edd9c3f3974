/*
 * Serializable registration result with a check value and a result code that defaults to -1.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class RegResult implements Serializable {

	private int result = -1;
	private String checkValue;

	public String getCheckValue() {
		return checkValue;
	}

	public int getResult() {
		return result;
	}

}
