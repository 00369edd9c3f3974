package com.fentavel.sdk.pin;

/**
 * Key algorithm of the pin pad (sdkPadSetAlgorithmMode).
 */
public enum PinAlgorithmModeEnum {
    DES((byte) 0x00),
    SM4((byte) 0x01),
    AES((byte) 0x02);

    private byte type;

    PinAlgorithmModeEnum(byte type) {
        this.type = type;
    }

    public byte getModeType() {
        return type;
    }
}
