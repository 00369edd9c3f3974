/*
 * API event that adds start, success and last-in-sequence flags to the source, type and fatal flag
 * held by ObservableEvent.
 */
package com.vallanor.Backend.Api;

import com.vallanor.Backend.ObservableEvent;

public class ApiEvent extends ObservableEvent {

    private boolean _isStart;

    private boolean _isSuccess;

    /**
     * The true default never survives, because every constructor chains to the six-argument one,
     * which overwrites it.
     */
    private boolean _isLast = true;

    ApiEvent(Object source, ApiEventEnum eventEnum, boolean isStart,
             boolean isSuccess, boolean isLast, boolean isFatal) {
        super(source, eventEnum);
        this._isStart = isStart;
        this._isSuccess = isSuccess;
        this._isLast = isLast;
        this._isFatal = isFatal;
    }

    ApiEvent(Object source, ApiEventEnum eventEnum, boolean isStart,
             boolean isSuccess) {
        this(source, eventEnum, isStart, isSuccess, false, false);
    }

    /**
     * Public form: success is true, while last and fatal are both false.
     */
    public ApiEvent(Object source, ApiEventEnum eventEnum, boolean isStart) {
        this(source, eventEnum, isStart, true);
    }

    public boolean isStart() {
        return this._isStart;
    }

    public boolean isSuccess() {
        return this._isSuccess;
    }

    public boolean isLast() {
        return this._isLast;
    }

}
