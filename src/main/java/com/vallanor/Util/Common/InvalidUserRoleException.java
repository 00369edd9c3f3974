/*
 * An exception whose message is the localized invalid-role text, read from the common application
 * context when it is constructed.
 */
package com.vallanor.Util.Common;

import com.vallanor.R;

public class InvalidUserRoleException extends EPayAppException {

    public InvalidUserRoleException() {
        super(ApplicationUtil.getCommonContext().getString(R.string.res_invalid_role_error));
    }

}
