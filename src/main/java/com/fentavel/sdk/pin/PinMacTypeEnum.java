package com.fentavel.sdk.pin;

/**
 * MAC algorithms of the pin pad (sdkPadMac, sdkDukptMac).
 */
public enum PinMacTypeEnum {
    X99((byte) 0x00),
    ECB((byte) 0x01),
    X919((byte) 0x02);

    private byte type;

    PinMacTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
