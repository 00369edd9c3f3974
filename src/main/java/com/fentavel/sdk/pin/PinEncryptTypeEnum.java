package com.fentavel.sdk.pin;

/**
 * How a working key sent to the pin pad is checked (sdkPadUpEncryptKey).
 */
public enum PinEncryptTypeEnum {
    CHECK((byte) 0x00),
    NO_CHECK((byte) 0x01);

    private byte type;

    PinEncryptTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
