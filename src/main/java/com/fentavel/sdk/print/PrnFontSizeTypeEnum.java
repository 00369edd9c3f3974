package com.fentavel.sdk.print;

/**
 * Font size of the device's text printing (sdkPrnSetFontSize). DEFAULT_SIZE is 0, the device's
 * default parameter.
 */
public enum PrnFontSizeTypeEnum {
    DEFAULT_SIZE(0);

    private int type;

    PrnFontSizeTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
