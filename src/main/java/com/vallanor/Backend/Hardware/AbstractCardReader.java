/*
 * Lazily builds one shared card reader, either this do-nothing base or an EpayCardReader, chosen
 * once on the first getInstance call.
 */
package com.vallanor.Backend.Hardware;

import com.vallanor.Util.Common.ApplicationUtil;

public class AbstractCardReader extends HardwareObject
{
    private static AbstractCardReader _instance;

    public static synchronized AbstractCardReader getInstance()
    {
        if (_instance == null)
        {
            // The choice is cached, so enabling simulation afterwards has no effect on it.
            if (ApplicationUtil.isEmulator() || isSimulation())
            {
                _instance = new AbstractCardReader();
            }
            else
            {
                _instance = new EpayCardReader();
            }
        }

        return _instance;
    }

    public void startReadCard()
    {

    }

    public void stopCardRead()
    {

    }

    protected void readMagCard()
    {

    }
}
