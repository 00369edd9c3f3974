package com.vallanor.Util.Common;

/**
 * A boolean flag that other threads can wait on until it turns false.
 */
public class BooleanLock {

    private boolean _value;

    public BooleanLock(boolean value) {
        this._value = value;
    }

    /**
     * Wakes every thread waiting in waitUntilFalse, so they can check the new value.
     */
    public synchronized void setValue(boolean value) {
        this._value = value;
        notifyAll();
    }

    public synchronized boolean isFalse() {
        return !this._value;
    }

    /**
     * Blocks until the value is false. Returns at once when it already is.
     */
    public synchronized void waitUntilFalse() throws InterruptedException {
        while (this._value) {
            wait();
        }
    }
}
