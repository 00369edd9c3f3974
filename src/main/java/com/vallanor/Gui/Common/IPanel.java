/*
 * Two boolean checks a panel answers: whether it may open and whether it may close.
 */
package com.vallanor.Gui.Common;

public interface IPanel {

	public abstract boolean isOpenAllowed();
	public abstract boolean isReadyToClose();
}
