package com.vallanor.Util.Common;

/**
 * Base of the application's own checked exceptions. Their message is meant to be shown to the
 * user as it is.
 */
public class EPayAppException extends Exception {

    public EPayAppException(String message) {
        super(message);
    }

}
