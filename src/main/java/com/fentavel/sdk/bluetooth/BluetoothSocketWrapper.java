package com.fentavel.sdk.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The socket BluetoothManager talks to the reader through.
 */
public interface BluetoothSocketWrapper {

    void connect() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;
}
