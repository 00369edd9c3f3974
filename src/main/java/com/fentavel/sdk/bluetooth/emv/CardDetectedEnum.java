package com.fentavel.sdk.bluetooth.emv;

/**
 * Card events reported by the Bluetooth reader.
 */
public enum CardDetectedEnum {
    INSERTED,// contact card inserted
    REMOVED,// contact card removed
    SWIPED,// magnetic card swiped
    CONTACTLESS_FR// contactless card in the field
}
