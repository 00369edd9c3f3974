package com.fentavel.sdk;

/**
 * The channel between the sdk and the device, coded as in SdkData.
 */
public enum ConnectTypeEnum {
    SPI(SdkData.SDK_CONNECT_SPI),
    COM(SdkData.SDK_CONNECT_COM),
    BLUETOOTH(SdkData.SDK_CONNECT_BLUETOOTH);

    private byte type;

    ConnectTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
