package com.fentavel.sdk.bluetooth;

import android.util.Log;

import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *              串口消息发送线程: frames queued by send (hex strings) are written in order on its own
 *              thread, so callers never block on the socket.
 */
public class SerialWriter implements Runnable {

    private OutputStream out;
    private volatile boolean running = false;
    private BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    private Thread thread;

    public SerialWriter(OutputStream out) {
        this.out = out;
    }

    public void start() {
        this.running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Drops the frames not yet written and closes the stream.
     */
    public void stop() {
        running = false;
        queue.clear();
        if (thread != null) {
            thread.interrupt();
        }
        try {
            out.close();
        } catch (IOException e) {
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Queues one frame, given as hex (blanks allowed).
     */
    public void send(String hexData) {
        if (running && hexData != null) {
            queue.offer(hexData);
        }
    }

    @Override
    public void run() {
        while (running) {
            String hexData;
            try {
                hexData = queue.take();
            } catch (InterruptedException e) {
                continue;
            }
            try {
                byte[] bytes = StringUtils.convertHexToBytes(hexData);
                LogUtils.d("SPP write ==>", hexData);
                out.write(bytes);
                out.flush();
            } catch (IllegalArgumentException e) {
                Log.e("Spp writer fail", "Not a hex frame: " + hexData);
            } catch (IOException e) {
                Log.e("Spp writer fail", e.getMessage());
                running = false;
            }
        }
    }
}
