/*
 * Carries only a message string, passed unchanged to the EPayAppException superclass.
 */
package com.vallanor.Backend.Api;

import com.vallanor.Util.Common.EPayAppException;

public class ApiException extends EPayAppException {

    public ApiException(String message) {
        super(message);
    }

}
