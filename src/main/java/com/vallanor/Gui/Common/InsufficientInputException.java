/*
 * Application exception whose message is the localized insufficient-input string, read through
 * ApplicationUtil's common context at construction.
 */
package com.vallanor.Gui.Common;

import com.vallanor.R;
import com.vallanor.Util.Common.ApplicationUtil;
import com.vallanor.Util.Common.EPayAppException;

public class InsufficientInputException extends EPayAppException {

	public InsufficientInputException()
	{
		super(ApplicationUtil.getCommonContext().getString(
				R.string.res_insufficient_input_error));
	}

}
