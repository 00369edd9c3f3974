package com.fentavel.sdk;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.bluetooth.emv.BluetoothHandler;
import com.fentavel.sdk.card.CardReaderManager;
import com.fentavel.sdk.exteranl.ExternalCardManager;
import com.fentavel.sdk.fingerprint.FingerprintManager;
import com.fentavel.sdk.pin.pinpad.PinPadManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point of the sdk: hands out the device modules, all bound to the one SmartPosJni handle.
 */
public class DriverManager {

    private static DriverManager driverManager;
    /**
     * Static because SmartPosJni.getJni creates its own DriverManager by reflection and calls
     * setJni on that object, not on the shared instance.
     */
    private static volatile SmartPosJni smartPOsJni;

    /**
     * Public and without arguments, so SmartPosJni.getJni can create it by reflection.
     */
    public DriverManager() {

    }

    /**
     * The first call loads the native library through SmartPosJni.getJni. Without the library
     * that throws UnsatisfiedLinkError, which reaches the caller.
     */
    public static DriverManager getInstance() {
        if (null == driverManager) {
            synchronized (DriverManager.class) {
                if (null == driverManager) {
                    driverManager = new DriverManager();
                }
            }
        }
        if (null == smartPOsJni) {
            synchronized (DriverManager.class) {
                if (null == smartPOsJni) {
                    SmartPosJni.getJni();
                }
            }
        }
        return driverManager;
    }

    /**
     * Called by reflection from SmartPosJni.getJni.
     *
     * @param smartPosJni the native handle every module uses
     */
    public void setJni(SmartPosJni smartPosJni) {
        smartPOsJni = smartPosJni;
    }

    /**
     * Base system device: version, power, init, serial port.
     */
    public Sys getBaseSysDevice() {
        return Sys.getInstance(smartPOsJni);
    }

    /**
     * Led lights
     */
    public Led getLedDriver() {
        return Led.getInstance(smartPOsJni);
    }

    /**
     * Printer. Each call drops the parts appended but not yet printed.
     */
    public Printer getPrinter() {
        return Printer.getInstance(smartPOsJni);
    }

    /**
     * Card readers (mag, IC, RF, PSIM)
     */
    public CardReaderManager getCardReadManager() {
        return CardReaderManager.getInstance(smartPOsJni);
    }

    /**
     * Pin pad (PIN entry, keys, MAC, encryption)
     */
    public PinPadManager getPadManager() {
        return PinPadManager.getInstance(smartPOsJni);
    }

    /**
     * Fingerprint module
     */
    public FingerprintManager getFingerprintManager() {
        return FingerprintManager.getInstance(smartPOsJni);
    }

    /**
     * External card reader
     */
    public ExternalCardManager getExternalCardManager() {
        return ExternalCardManager.getInstance(smartPOsJni);
    }

    /**
     * Bluetooth and EMV
     */
    public BluetoothHandler getBluetoothHandler() {
        return BluetoothHandler.getInstance(smartPOsJni);
    }

    /**
     * Gives a new single-thread executor on every call. The modules each ask once and keep it,
     * so each module runs its work in order on its own thread, and a card search that polls with
     * no timeout does not hold up printing. The threads are daemons so they never keep the
     * process alive.
     */
    public ExecutorService getSingleThreadExecutor() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "fentavel-sdk");
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
