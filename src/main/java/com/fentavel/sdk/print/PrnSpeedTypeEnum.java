package com.fentavel.sdk.print;

/**
 * Print speed, the code handed to the sdkPrnSetSpeed native. SdkData holds no speed codes: 0 is
 * the device's default speed, as for the other print settings, and high speed is 1.
 */
public enum PrnSpeedTypeEnum {
    HIGH_SPEED((byte) 1);

    private byte type;

    PrnSpeedTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
