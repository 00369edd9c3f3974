package com.fentavel.sdk.print;

import com.fentavel.sdk.SdkData;

/**
 * Alignment of the device's text printing (sdkPrnSetAlign), coded as in SdkData.
 */
public enum PrnAlignTypeEnum {
    NORMAL(SdkData.PRN_MODE_NORMAL),
    LEFT(SdkData.PRN_MODE_LEFT),
    MIDDLE(SdkData.PRN_MODE_MIDDLE),
    RIGHT(SdkData.PRN_MODE_RIGHT);

    private byte type;

    PrnAlignTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
