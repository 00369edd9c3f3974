/*
 * Out-of-paper error whose message is the localized string from the shared application context,
 * read at construction.
 */
package com.vallanor.Backend.Hardware;

import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.EPayAppException;

public class PrinterOutOfPaperException extends EPayAppException
{
    public PrinterOutOfPaperException()
    {
        super(ApplicationUtil.getCommonContext().getString(R.string.res_printer_out_of_paper));
    }
}
