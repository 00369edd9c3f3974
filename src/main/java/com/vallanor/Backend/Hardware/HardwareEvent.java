/*
 * Carries one hardware event to observers: whether it starts an operation, whether no operation
 * remains pending, and the message resource id to show.
 */
package com.vallanor.Backend.Hardware;

import com.vallanor.Backend.ObservableEvent;

public class HardwareEvent extends ObservableEvent
{
    private boolean _isStart;
    private boolean _isLast;
    private int     _lastResId;

    HardwareEvent(Object theSource, HardwareEventEnum theState)
    {
        // Defaults to an end event that is also the last one.
        this(theSource, theState, false, true);
    }

    HardwareEvent(Object theSource, HardwareEventEnum theState, boolean isStart, boolean isLast)
    {
        super(theSource, theState);

        _isStart = isStart;
        _isLast = isLast;
    }

    public boolean isStart()
    {
        return _isStart;
    }

    public boolean isLast()
    {
        return _isLast;
    }

    public void setLastResMessageId(int resId)
    {
        _lastResId = resId;
    }

    public int getLastResId()
    {
        return _lastResId;
    }
}
