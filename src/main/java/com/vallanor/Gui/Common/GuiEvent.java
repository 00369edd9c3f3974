/*
 * GUI-side ObservableEvent pairing a source object with an event enum value.
 */
package com.vallanor.Gui.Common;

import com.vallanor.Backend.ObservableEvent;

public class GuiEvent extends ObservableEvent {

    public GuiEvent(Object source,
                    com.vallanor.Util.Common.Enum eventEnum) {
        super(source, eventEnum);
    }
}
