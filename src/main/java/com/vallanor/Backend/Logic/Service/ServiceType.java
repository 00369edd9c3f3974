/*
 * Serializable pair of a ServiceTypeEnum tag and a selection string. Both fields are public and
 * also have getters and setters, so either route changes the same value.
 */
package com.vallanor.Backend.Logic.Service;

import java.io.Serializable;

public class ServiceType implements Serializable {

	public  ServiceTypeEnum _tag;
	public  String			_selectionString;

	public ServiceType(ServiceTypeEnum tag, String selectionString)
	{
		this._tag = tag;
		this._selectionString = selectionString;
	}

	public ServiceTypeEnum getTag() {
		return _tag;
	}

	public String getSelectionString() {
		return _selectionString;
	}

	public void setSelectionString(String selectionString) {
		this._selectionString = selectionString;
	}

	public void setTag(ServiceTypeEnum tag) {
		this._tag = tag;
	}
}
