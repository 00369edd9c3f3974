package com.fentavel.sdk.bluetooth.emv;

/**
 * Events the Bluetooth reader sends on its own; BluetoothManager calls them on the main thread.
 */
public interface OnBluetoothEmvListener {

    void onCardDetect(CardDetectedEnum cardDetectedEnum);

    void onEmvStatus(EmvStatusEnum emvStatusEnum);

    void onKeyEnter();

    void onKeyCancel();

    void onEnterPasswordTimeout();

    void onEmvTimeout();
}
