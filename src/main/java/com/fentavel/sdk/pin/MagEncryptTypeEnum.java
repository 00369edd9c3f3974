package com.fentavel.sdk.pin;

/**
 * How track data is encrypted by the pin pad (sdkPadEncryptTrackData).
 */
public enum MagEncryptTypeEnum {
    UNION_ENCRYPT((byte) 0x00),
    NORMAL_ENCRYPT((byte) 0x01);

    private byte type;

    MagEncryptTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
