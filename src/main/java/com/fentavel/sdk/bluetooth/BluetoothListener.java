package com.fentavel.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Discovery and connection events of the Bluetooth card reader, from BTReceiver and
 * BluetoothManager.
 */
public interface BluetoothListener {

    /**
     * Whether a device found by discovery is a reader to bond and connect to.
     */
    boolean isReader(BluetoothDevice device);

    /**
     * The device is bonded and ready; the app connects it with BluetoothManager.connect.
     */
    void startedConnect(BluetoothDevice device);

    void connected(BluetoothDevice device);

    void disConnect();

    void startedDiscovery();

    void finishedDiscovery();
}
