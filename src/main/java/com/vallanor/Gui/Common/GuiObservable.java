/*
 * Process-wide observable for GUI events, created lazily on the first getInstance call.
 */
package com.vallanor.Gui.Common;

import java.util.Observable;

public class GuiObservable extends Observable
{
	private static GuiObservable _instance;

	public static synchronized GuiObservable getInstance() {
		if (_instance == null)
		{
			_instance = new GuiObservable();
		}
		return _instance;
	}

	public synchronized void stateChanged(Object source,
			GuiEventEnum guiEventEnum)
	{
		// Observable skips notification unless setChanged comes first. Observers run synchronously
		// on the calling thread.
		setChanged();
		notifyObservers(new GuiEvent(source, guiEventEnum));
	}
}
