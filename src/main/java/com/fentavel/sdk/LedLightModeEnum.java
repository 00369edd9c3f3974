package com.fentavel.sdk;

/**
 * Led lights, coded as the bits of SdkData; ALL sets every light in one call.
 */
public enum LedLightModeEnum {
    RED(SdkData.SDK_LED_RED),
    YELLOW(SdkData.SDK_LED_YELLOW),
    GREEN(SdkData.SDK_LED_GREEN),
    ALL(SdkData.SDK_LED_ALL);

    private byte type;

    LedLightModeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
