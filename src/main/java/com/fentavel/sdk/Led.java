package com.fentavel.sdk;

import com.fentavel.base.SmartPosJni;

/**
 * Led lights of the terminal
 */
public class Led {

    private static SmartPosJni smartPOsJni;

    private static Led led;

    private Led() {

    }

    protected static Led getInstance(SmartPosJni smartPOsJni_) {

        // The handle is replaced on every call, as in Sys.getInstance.
        smartPOsJni = smartPOsJni_;

        if (null == led) {
            synchronized (Led.class) {
                if (null == led) {
                    led = new Led();
                }
            }
        }
        return led;
    }

    /**
     * Turn a light on or off.
     *
     * @param ledLightModeEnum the light, or ALL for every light at once
     * @param isOn             true：on，false：off
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int setLed(LedLightModeEnum ledLightModeEnum, boolean isOn) {
        return smartPOsJni.sdkSysSetLed(ledLightModeEnum.getType(), isOn ? (byte) 1 : (byte) 0);
    }
}
