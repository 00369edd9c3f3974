package com.fentavel.sdk.card;

import com.fentavel.sdk.SdkData;

/**
 * Contact card slots, coded as the slot numbers of SdkData.
 */
public enum CardSlotNoEnum {
    SDK_ICC_USERCARD(SdkData.SDK_IC_USERCARD),
    SDK_ICC_SAM1(SdkData.SDK_IC_SAM1),
    SDK_ICC_SAM2(SdkData.SDK_IC_SAM2);

    private byte type;

    CardSlotNoEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
