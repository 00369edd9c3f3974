package com.fentavel.sdk.pin;

/**
 * Which working key encrypts data (sdkPadEncryptData, sdkPadEncrypedDukptKey).
 */
public enum PinWorkKeyTypeEnum {
    PIN_KEY((byte) 0x00),
    MAC_KEY((byte) 0x01),
    TRACK_KEY((byte) 0x02);

    private byte type;

    PinWorkKeyTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
