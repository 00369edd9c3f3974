package com.fentavel.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

/**
 * Bluetooth adapter steps used by BTReceiver and BluetoothManager. Every step is a no-op or
 * false on a device without Bluetooth, or when the app lacks the permission.
 */
public class BTUtils {

    private static final String TAG = "BTUtils";

    /**
     * Adapter state saved by backupEnabled for restoreEnabled.
     */
    private static boolean wasEnabled = true;

    private BTUtils() {
    }

    private static BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isDiscovering() {
        BluetoothAdapter adapter = getAdapter();
        try {
            return adapter != null && adapter.isDiscovering();
        } catch (SecurityException e) {
            Log.e(TAG, "isDiscovering", e);
            return false;
        }
    }

    /**
     * Remembers whether Bluetooth is on now.
     */
    public static void backupEnabled() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            wasEnabled = adapter.isEnabled();
        }
    }

    public static boolean enable() {
        BluetoothAdapter adapter = getAdapter();
        try {
            return adapter != null && (adapter.isEnabled() || adapter.enable());
        } catch (SecurityException e) {
            Log.e(TAG, "enable", e);
            return false;
        }
    }

    /**
     * Turns Bluetooth off again if it was off at backupEnabled.
     */
    public static void restoreEnabled() {
        BluetoothAdapter adapter = getAdapter();
        try {
            if (adapter != null && !wasEnabled && adapter.isEnabled()) {
                adapter.disable();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "restoreEnabled", e);
        }
    }

    public static boolean startDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        try {
            return adapter != null && adapter.startDiscovery();
        } catch (SecurityException e) {
            Log.e(TAG, "startDiscovery", e);
            return false;
        }
    }

    public static boolean cancelDiscovery() {
        BluetoothAdapter adapter = getAdapter();
        try {
            return adapter != null && adapter.cancelDiscovery();
        } catch (SecurityException e) {
            Log.e(TAG, "cancelDiscovery", e);
            return false;
        }
    }

    public static boolean createBond(BluetoothDevice device) {
        try {
            return device != null && device.createBond();
        } catch (SecurityException e) {
            Log.e(TAG, "createBond", e);
            return false;
        }
    }

    /**
     * Answers a pairing request with pin; false for a missing device or pin.
     */
    public static boolean setPin(BluetoothDevice device, String pin) {
        if (device == null || pin == null) {
            return false;
        }
        try {
            return device.setPin(pin.getBytes());
        } catch (SecurityException e) {
            Log.e(TAG, "setPin", e);
            return false;
        }
    }
}
