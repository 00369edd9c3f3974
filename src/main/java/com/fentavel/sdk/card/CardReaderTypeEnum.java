package com.fentavel.sdk.card;

import com.fentavel.sdk.SdkData;

/**
 * Card readers to search with. IC, RF and MAG are the single bits of SdkData and the combinations
 * are their ORs.
 */
public enum CardReaderTypeEnum {
    IC_CARD(SdkData.SDK_IC),
    RF_CARD(SdkData.SDK_RF),
    MAG_CARD(SdkData.SDK_MAG),
    IC_RF_CARD((byte) (SdkData.SDK_IC | SdkData.SDK_RF)),
    MAG_IC_CARD(SdkData.SDK_IC_MAG),
    MAG_RF_CARD(SdkData.SDK_RF_MAG),
    MAG_IC_RF_CARD(SdkData.SDK_IC_RF_MAG),
    /**
     * The PSIM slots have no reader code in SdkData (the slot codes 1 and 2 belong to another
     * value set), so they take the next free bits; CardReaderManager tells them apart by the
     * constant itself.
     */
    PSIM1((byte) 0x08),
    PSIM2((byte) 0x10);

    private byte type;

    CardReaderTypeEnum(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }
}
