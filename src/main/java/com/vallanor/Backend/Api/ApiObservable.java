/*
 * A single shared Observable that tracks which API operations are in progress and sends an
 * ApiEvent to all observers on each begin or end. Begin and end calls pair up by the event's id.
 * stateChangedWithCompletedEvent sends the fields of a ready-made event through the same
 * synchronized path.
 */
package com.vallanor.Backend.Api;

import java.util.LinkedHashMap;
import java.util.Observable;

public class ApiObservable extends Observable
{
    private static ApiObservable _instance = null;
    /**
     * Open operations keyed by id, so two begins of the same event share one entry and the first
     * end removes it.
     */
    private LinkedHashMap<Integer, ApiEventEnum> _apiEventList = new LinkedHashMap<>();

    public static synchronized ApiObservable getInstance()
    {
        if (_instance == null)
        {
            _instance = new ApiObservable();
        }
        return _instance;
    }

    public void stateChangedBegin(Object source, ApiEventEnum eventEnum)
    {
        this.stateChanged(source, eventEnum, true, true, false, null);
    }

    public void stateChangedEnd(Object source, ApiEventEnum eventEnum)
    {
        this.stateChanged(source, eventEnum, false, true, false, null);
    }

    public void stateChangedWithCompletedEvent(ApiEvent e)
    {
        this.stateChanged(e.getSource(), (ApiEventEnum) e.getEventEnum(), e.isStart(), e.isSuccess(), e.isFatalError(), e.getException());
    }

    private synchronized void stateChanged(Object source, ApiEventEnum eventEnum, boolean isStart, boolean isSuccess, boolean fatalError, Exception exc)
    {
        if (isStart)
        {
            _apiEventList.put(eventEnum.getId(), eventEnum);
        }
        else if (!isStart && _apiEventList.containsKey(eventEnum.getId()))
        {
            _apiEventList.remove(eventEnum.getId());
        }

        // The fifth argument is true only for a non-start event that leaves no operation open:
        // begin A, begin B, end A gives false, then end B gives true.
        ApiEvent apiEvent = new ApiEvent(source, eventEnum, isStart, isSuccess, (_apiEventList.isEmpty() && !isStart), fatalError);
        apiEvent.setException(exc);
        this.setChanged();
        this.notifyObservers(apiEvent);
    }
}
