/*
 * Serializable holder for an access id key, an Android id and a MAC address, filled through
 * setters and exposing no getters.
 */
package com.symefen.codelib.bean;

import java.io.Serializable;

public class ValueInfo implements Serializable {

	private String accessIdKey;
	private String androidId;
	private String mac;

	public void setAccessIdKey(String accessIdKey) {
		this.accessIdKey = accessIdKey;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
