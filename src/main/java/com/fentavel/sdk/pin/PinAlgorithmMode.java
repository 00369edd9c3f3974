package com.fentavel.sdk.pin;

/**
 * PIN block formats of sdkPedInputPin, coded as SdkData's SDK_PAD_FORMAT_* values.
 */
public enum PinAlgorithmMode {
    ANSI_X_9_8(com.fentavel.sdk.SdkData.SDK_PAD_FORMAT_X98),
    ANSI_X_3_92(com.fentavel.sdk.SdkData.SDK_PAD_FORMAT_X3_92);

    private byte type;

    PinAlgorithmMode(byte type) {
        this.type = type;
    }

    public byte getModeType() {
        return type;
    }
}
