/*
 * A background thread reads the Bluetooth input stream in chunks of up to 8 bytes and turns each
 * byte into two hex characters. It reassembles frames of the form 02, two length bytes, data and a
 * check byte. The data part of each complete frame goes to BluetoothManager.onParseData, while the
 * bytes of an unfinished frame stay queued across reads. stop clears running, closes the stream
 * and empties the queues, and a read error disconnects the manager and ends the loop.
 */
package com.fentavel.sdk.bluetooth;

import android.util.Log;

import com.fentavel.sdk.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 *              串口消息读取线程，单独阅读串口数据，每隔20ms读取一次设备.
 */
public class SerialReader implements Runnable {

    private BluetoothManager manager;
    private InputStream in;
    private volatile boolean running = false;
    private StringBuffer data = new StringBuffer();
    /**
     * A queue of two-character hex strings; besides being a synchronized list, it is locked
     * explicitly while a chunk is appended and parsed.
     */
    private List<String> dataList = Collections.synchronizedList(new LinkedList<String>());

    public SerialReader(BluetoothManager manager, InputStream in) {
        this.manager = manager;
        this.in = in;
    }

    public void start() {
        this.running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
        try {
            in.close();
        } catch (IOException e) {
        }
        in = null;
        data.setLength(0);// 清空数据
        dataList.clear();// 清空数据
        dataList = null;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {

        byte[] buffer = new byte[8];
        int bytesRead;
        // Local copies keep the loop working on the stream and queue after stop sets the fields to
        // null.
        InputStream in = this.in;
        List<String> dataList = this.dataList;
        while (running) {
            try {
                // read blocks until bytes arrive; a return of 0 or -1 leaves this loop, and the
                // outer loop sleeps 20 ms before reading again.
                while ((bytesRead = in.read(buffer)) > 0) {
                    synchronized (dataList) {
                    for (int i = 0; i < bytesRead; i++) {
                        // toHexString sign-extends negative bytes, so (byte)0x9C gives ffffff9c
                        // and only the last two characters are kept; values 0 to 15 give one digit
                        // and are padded.
                        String dataCache = Integer.toHexString(buffer[i]);
                        if (dataCache.length() == 1) {
                            dataList.add("0" + dataCache);
                        } else if (dataCache.length() == 2) {
                            dataList.add(dataCache);
                        } else {
                            dataCache = dataCache.substring(dataCache.length() - 2, dataCache.length());
                            dataList.add(dataCache);
                        }
                    }
                    // 报文解析
                    while (dataList.size() >= 5) {
                        int length = 0;
                        int lengthHigh = 0;
                        int lengthLow = 0;

                        // Index 0 is the start byte, and indexes 1 and 2 hold the data length high
                        // byte first: 00 05 gives 5, so the whole frame is 5 + 4 = 9 bytes.
                        lengthHigh = Integer.parseInt(dataList.get(1), 16);
                        lengthLow = Integer.parseInt(dataList.get(2), 16);
                        length = lengthHigh*256 + lengthLow;
                        // Waits for further reads until the whole frame, trailing check byte
                        // included, is queued.
                        if(dataList.size() < length + 4){
                            break;
                        }else{
                           // 底座返回实际报文的包装器，返回机制是 STX + LEN1 + LEN2 + DATA + XOR，但是最终实际数据只有DATA，其他无实质数据
                            for (int i = 0; i < dataList.size(); i++){
                                data.append(dataList.get(i));
                            }
                            LogUtils.d("SPP read <==", data.toString());

                            data.setLength(0);
                            // Only the data bytes are copied, starting after the start byte and
                            // the two length bytes; the check byte is left out.
                            for(int i = 0; i < length; i++){
                                data.append(dataList.get(i + 3));
                            }
                            manager.onParseData(data.toString());
                            // Only this frame's bytes are removed, so any bytes after this frame
                            // from the same read are kept for the next frame.
                            dataList.subList(0, length + 4).clear();// 清空数据
                            data.setLength(0);
                        }
                    }
                    }
                }
            } catch (IOException e) {
                Log.e("Spp reader fail", e.getMessage());
                // Disconnects only while the manager still reports a live link; either way,
                // connected is forced false and the loop ends.
                if (manager.isConnected()) {
                    manager.disconnect();
                }
                manager.setConnected(false);
                running = false;
            }

            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
    }
}
