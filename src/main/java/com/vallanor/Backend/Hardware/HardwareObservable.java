/*
 * Tracks which operations have begun but not ended, in start order, and attaches to each
 * notification the message resource of the most recently started operation still pending. Begin
 * and end calls funnel into one synchronized method that updates this record, builds a
 * HardwareEvent and notifies observers. Observers therefore run on the caller's thread while the
 * lock is held.
 */
package com.vallanor.Backend.Hardware;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Observable;

/*
 * Central Observable which relays hardware events to all its observers. Implemented 
 * as a singleton so that all components pass their events through one instance.
 */
public class HardwareObservable extends Observable
{
    private static HardwareObservable _instance;

    /**
     * Maps event index to message resource id; a repeated begin of a kind that is already pending
     * keeps its original position.
     */
    private LinkedHashMap<Integer, Integer> _hardwareEventList;

    private HardwareObservable()
    {
        super();

        _hardwareEventList = new LinkedHashMap<>();
    }

    public synchronized static HardwareObservable getInstance()
    {
        if (_instance == null)
        {
            _instance = new HardwareObservable();
        }

        return _instance;
    }

    public void stateChangedBegin(Object theSource, HardwareEventEnum theState)
    {
        stateChanged(theSource, theState, true);
    }

    public void stateChangedEnd(Object theSource, HardwareEventEnum theState)
    {
        stateChanged(theSource, theState, false);
    }

    public void stateChangedEndWithException(Object theSource, HardwareEventEnum theState, Exception theException)
    {
        stateChangedWithException(theSource, theState, false, theException);
    }

    private void stateChanged(Object theSource, HardwareEventEnum theState, boolean isStart)
    {
        stateChangedWithException(theSource, theState, isStart, null);
    }

    private synchronized void stateChangedWithException(
            final Object theSource,
            final HardwareEventEnum theState,
            final boolean isStart, final Exception theException)
    {
        int resMessageId = theState.getResId();

        if (isStart)
        {
            _hardwareEventList.put(theState.getId(), theState.getResId());
        }
        else if (!isStart && _hardwareEventList.containsKey(theState.getId()))
        {
            _hardwareEventList.remove(theState.getId());

            if (!_hardwareEventList.isEmpty())
            {
                // For example, begin PRINT_RECEIPT, begin QR_SCANNED, then end QR_SCANNED reports
                // PRINT_RECEIPT's resource id.
                resMessageId = new ArrayList<>(_hardwareEventList.values()).get(
                        _hardwareEventList.size() - 1);
            }
        }

        final HardwareEvent event = new HardwareEvent(theSource, theState, isStart,
                _hardwareEventList.isEmpty() && !isStart);
        event.setLastResMessageId(resMessageId);
        event.setException(theException);

        setChanged();
        notifyObservers(event);
    }
}
