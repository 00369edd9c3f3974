/*
 * Exception whose message is the res_reload_failed string, read from the common application
 * context at construction.
 */
package com.vallanor.Gui.ExternalService;

import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.EPayAppException;

public class ReloadFailedException extends EPayAppException
{
    public ReloadFailedException()
    {
        super(ApplicationUtil.getCommonContext().getString(R.string.res_reload_failed));
    }
}
