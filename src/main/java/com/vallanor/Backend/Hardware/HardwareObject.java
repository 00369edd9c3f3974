/*
 * Base for hardware wrappers, holding a per-instance abort flag and a process-wide simulation flag
 * that the Abstract getInstance methods check.
 */
package com.vallanor.Backend.Hardware;

public abstract class HardwareObject
{
    private static boolean _isSimulation;

    private boolean _isAborted = false;

    public HardwareObject()
    {
    }

    public boolean isAborted()
    {
        return _isAborted;
    }

    public void setAborted(boolean isAborted)
    {
        _isAborted = isAborted;
    }

    public void init()
    {
    }

    /**
     * An instance method that sets the static flag, so one call affects every class that reads
     * isSimulation.
     */
    public void enableSimulation()
    {
        _isSimulation = true;
    }

    public static boolean isSimulation()
    {
        return _isSimulation;
    }

    public void shutdown()
    {
        // Nothing yet
    }

}
