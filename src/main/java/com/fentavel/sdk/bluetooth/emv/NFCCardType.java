package com.fentavel.sdk.bluetooth.emv;

/**
 * Contactless card kinds told apart by BluetoothHandler.getNFCCardType (byte 10 of tag 9F10):
 * HEC for 01, MOBILE_Pay for 07.
 */
public enum NFCCardType {
    HEC,
    MOBILE_Pay
}
