/*
 * Base event whose source object and type enum are fixed at construction, with an exception and a
 * fatal flag set afterwards. The flag is protected so subclasses such as ApiEvent can assign it in
 * their constructors. setFatalError can only raise the flag, never clear it.
 */
package com.vallanor.Backend;

import com.vallanor.Util.Common.Enum;

public class ObservableEvent {

    private Exception _exception;

    protected boolean _isFatal = false;

    private Object _source;

    private Enum _enum;

    public ObservableEvent(Object source, Enum eventEnum) {
        this._source = source;
        this._enum = eventEnum;
    }

    public void setException(Exception exception) {
        this._exception = exception;
    }

    public Exception getException() {
        return this._exception;
    }

    public Object getSource() {
        return this._source;
    }

    public Enum getEventEnum() {
        return this._enum;
    }

    public void setFatalError() {
        this._isFatal = true;
    }

    public boolean isFatalError() {
        return this._isFatal;
    }

}
