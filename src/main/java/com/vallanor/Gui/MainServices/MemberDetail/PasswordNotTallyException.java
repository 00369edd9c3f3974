/*
 * Exception whose message is the localized res_password_entered_not_tally_error string, read from
 * the shared application context on construction.
 */
package com.vallanor.Gui.MainServices.MemberDetail;

import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.EPayAppException;

public class PasswordNotTallyException extends EPayAppException{
    public PasswordNotTallyException(){super(ApplicationUtil.getCommonContext().getString(R.string.res_password_entered_not_tally_error));}
}
