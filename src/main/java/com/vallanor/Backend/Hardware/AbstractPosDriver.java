/*
 * Lazily builds one shared light driver: this do-nothing base under emulation or simulation,
 * otherwise an EpayPosDriver.
 */
package com.vallanor.Backend.Hardware;

import com.vallanor.Util.Common.ApplicationUtil;

public class AbstractPosDriver extends HardwareObject
{
    private static AbstractPosDriver _instance;

    public static synchronized AbstractPosDriver getInstance()
    {
        if (_instance == null)
        {
            if (ApplicationUtil.isEmulator() || isSimulation())
            {
                _instance = new AbstractPosDriver();
            }
            else
            {
                _instance = new EpayPosDriver();
            }
        }

        return _instance;
    }

    /**
     * EpayPosDriver reaches this through super.init, and if its hardware start enabled simulation,
     * the cached instance is swapped for a do-nothing base.
     */
    @Override
    public void init()
    {
        if (isSimulation())
        {
            _instance = new AbstractPosDriver();
        }
    }

    public void setErrorLight()
    {

    }

    public void setStandbyLight()
    {

    }
}
