/*
 * Forwards each BluetoothSocketWrapper call unchanged to the platform socket it is built with, so
 * BluetoothManager can work against the interface.
 */
package com.fentavel.sdk.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BluetoothSocketWrapper over a platform BluetoothSocket.
 */
public class NativeBluetoothSocket implements BluetoothSocketWrapper {

    private BluetoothSocket socket;

    public NativeBluetoothSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    @Override
    public void connect() throws IOException {
        // Blocks until the link is made, or throws IOException if it fails.
        socket.connect();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
