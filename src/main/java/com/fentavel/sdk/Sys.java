package com.fentavel.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fentavel.base.SmartPosJni;
import com.fentavel.customized.Silence;
import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Singleton front for the SmartPosJni device calls. Most methods return the native code unchanged:
 * 0 is success, above 0 an error, below 0 a failure. Exceptions caught here are mapped to -1001.
 */
public class Sys {

    /**
     * Static and shared by the single instance. Every getInstance call replaces it, so the handle
     * passed last is the one all methods use.
     */
    private static SmartPosJni smartPOsJni;
    private Silence mService;
    private boolean mBound = false;// Service 是否已经绑定
    /**
     * Static, so it is one setting for the whole process. Starts as SPI, and both sdkInit
     * overloads overwrite it. updateFirmware reads it to decide whether to pause after jumping to
     * boot.
     */
    private static ConnectTypeEnum connectType = ConnectTypeEnum.SPI;

    private static String version = "V1.2.6_R190724";

    private static Sys device;
    CountDownLatch mLatch;

    private Sys() {

    }

    protected static Sys getInstance(SmartPosJni smartPOsJni_) {

        // The handle is stored before the null check, so it is updated on every call, not only
        // when the instance is first created.
        smartPOsJni = smartPOsJni_;

        if (null == device) {
            synchronized (Sys.class) {
                if (null == device) {
                    device = new Sys();
                }
            }
        }
        return device;
    }

    public static ConnectTypeEnum getConnectType() {
        return connectType;
    }

    /**
     * Sdk init, low power consumption.
     *
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int sdkInit() {
        // The no-argument init always goes back to SPI, even if another connect type was set
        // earlier.
        connectType = ConnectTypeEnum.SPI;
        return smartPOsJni.sdkSysInit();
    }


    /**
     * Sdk init, low power consumption.
     *
     * @param connectType The channel for communication between AIDL and SDK.
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int sdkInit(ConnectTypeEnum connectType) {
        // Stored before the native call, so the stored type changes even if initialization then
        // fails.
        Sys.connectType = connectType;
        return smartPOsJni.sdkSysInitialize(connectType.getType());
    }


    /**
     * Description: Update the key value of the SDK to initialize the SDK(App key). This requires the customer to enter
     * Key value, saved and can be upgraded.(This function does not need to be called if it does not need to be upgraded)
     *
     * @param byKeySn
     * @return 0：Success >0：Failed
     */
    public int sdkInitWithParam(byte[] byKeySn) {
        // The length is sent as a single byte, so it wraps above 255, e.g. 300 bytes are reported
        // as 300 & 0xFF = 44. A null array throws a NullPointerException.
        return smartPOsJni.sdkUpdataSdkKey((byte) byKeySn.length, byKeySn);
    }

    /**
     * Description: Initialize the device with the device public key. This interface is used to initialize some of the
     * public key parameters stored in the device. The device has been initialized before leaving the factory, and this interface
     * does not need to be called.(This function does not need to be called if it does not need to be upgraded)
     *
     * @param byKeySn
     * @return 0：Success >0：Failed
     */
    public int DevInitWithParam(byte[] byKeySn) {
        // Same one-byte length rule as sdkInitWithParam.
        return smartPOsJni.sdkUpdataDevKey((byte) byKeySn.length, byKeySn);
    }

    /**
     * Enable log debugging
     *
     * @param control true：open，false：close
     */
    public void showLog(boolean control) {
        // Turns on native logging (1/0) and Java-side LogUtils output together, so both follow the
        // same flag.
        if (control) {
            smartPOsJni.sdkShowLog(1);

        } else {
            smartPOsJni.sdkShowLog(0);
        }

        LogUtils.setDebugEnable(control);
    }


    /**
     * Get base sdk version.
     *
     * @param versionName versionName[0] is sdk version
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int getBaseSdkVer(String[] versionName) {
        // Fixed 30-byte buffer for the native side to fill. versionName must have at least one
        // slot, and it is written even when ret is not 0.
        byte[] baseVersion = new byte[30];
        int ret = smartPOsJni.sdkSysReadBaseSDKVer(baseVersion);
        versionName[0] = StringUtils.byteToString(baseVersion);
        return ret;
    }

    /**
     * Get sdk version.
     *
     * @return sdk version
     */
    public String getSdkVersion() {
        return version;
    }


    /**
     * Generates a random number of 1 to 255 bytes which is not easy to replay.
     *
     * @param len Number of random numbers ranging from 1-255
     * @return the generated random bytes, or null on failure
     */
    public byte[] getRandom(byte len) {
        // len is read as an unsigned byte (1 to 255) to size the array. Returns null on any
        // nonzero native result.
        byte[] data = new byte[len & 0xFF];
        if (smartPOsJni.sdkSysRandom(data, len) == 0) {
            return data;
        } else return null;
    }


    /**
     * Get terminal product identification productNo[0] is sn;
     *
     * @param productNo
     * @return  0 success , > 0 error , < 0 misstake
     */
    public int getPid(String[] productNo) {
        try {
            byte[] pid = new byte[50];
            // Same native call as getSN, but this returns the whole decoded string.
            int iRet = smartPOsJni.sdkSysGetSn(pid);
            productNo[0] = StringUtils.byteToString(pid);
            return iRet;
        } catch (Exception e) {
            // Any exception, including an empty productNo array, becomes -1001.
            return -1001;
        }
    }

    /**
     * Get the device serial number
     *
     * @param productNo productNo[0] is sn;
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int getSN(String[] productNo) {
        try {
            byte[] sn = new byte[50];
            // Reads the same 50-byte buffer as getPid.
            int iRet = smartPOsJni.sdkSysGetSn(sn);
            String data = StringUtils.byteToString(sn);
            if (null != data) {
                // Only the part after the first 8 characters is kept. A 12-character string gives
                // its last 4. With 8 characters or fewer, productNo[0] is left unchanged, yet iRet
                // is still returned.
                if (data.length() > 8) {
                    productNo[0] = data.substring(8);
                }
            }
            return iRet;
        } catch (Exception e) {
            return -1001;
        }

    }

    /**
     * Get reading public key.
     *
     * @param puKeyInfo
     * @param puKeyOut
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int readPubKey(int[] puKeyInfo, byte[] puKeyOut) {
        try {
            // Exceptions from the native call are returned as -1001, not thrown.
            return smartPOsJni.sdkReadPubKey(puKeyInfo, puKeyOut);
        } catch (Exception e) {
            return -1001;
        }
    }

    /**
     * Importing public key.
     *
     * @param puKeyInfo
     * @param puKey
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int downloadPubKey(int[] puKeyInfo, byte[] puKey) {
        // Only the first element of puKeyInfo is passed on; puKeyInfo must not be empty.
        return smartPOsJni.sdkDownLoadPubKey(puKeyInfo[0], puKey);
    }

    /**
     * Get the latest firmware version information in the product.
     *
     * @param versionName versionName[0] is firmware version
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int getFirmwareVer(String[] versionName) {
        byte[] psVersion = new byte[30];
        int iRet = smartPOsJni.sdkSysFirmwareVer(psVersion);
        versionName[0] = StringUtils.byteToString(psVersion);
        return iRet;
    }

    /**
     * Get the customer id set by the developer customerNo[0] is customer id;
     *
     * @param customerNo
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int getCustomSn(String[] customerNo) {
        byte[] psSndata = new byte[50];
        // 50-byte buffer. customerNo[0] is set even on a nonzero result.
        int iRet = smartPOsJni.sdkSysGetCustomerSn(psSndata);
        customerNo[0] = StringUtils.byteToString(psSndata);
        return iRet;
    }

    /**
     * Output console debugging information
     *
     * @param psNote
     * @param psNodeName
     * @param iLen
     */
    public void debugHexMsg(byte[] psNote, byte[] psNodeName, int iLen) {
        smartPOsJni.sdkDebugHexMsg(psNote, psNodeName, iLen);
    }


    /**
     * Turn on the SAM card channel power.
     *
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int sysPowerOn() {
        return smartPOsJni.sdkSysPowerOn();
    }

    /**
     * Turn off the SAM card channel power.
     *
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int sysPowerOff() {
        return smartPOsJni.sdkSysPowerOff();
    }

    /**
     * Get POS Name
     *
     * @param deviceName deviceName[0] is pos name
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int getDevName(String[] deviceName) {
        try {
            byte[] devName = new byte[50];
            int iRet = smartPOsJni.sdkGetDevName(devName);
            deviceName[0] = StringUtils.byteToString(devName);
            return iRet;
        } catch (Exception e) {
            return -1001;
        }
    }

    /**
     * Set the customer id as a string of up to 30 characters, save Write to ROM, and read back
     *
     * @param customerNo
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int setCustomSn(String customerNo) {
        String temp = customerNo;
        // Truncation counts characters, not bytes.
        if (customerNo.length() > 30) {

            temp = customerNo.substring(0, 30);

        }
        // getBytes() uses the platform default charset. Non-ASCII characters can therefore give
        // more than 30 bytes even after truncation.
        byte[] strBytes = temp.getBytes();
        byte[] resultBytes = new byte[strBytes.length + 1];

        for (int i = 0; i < strBytes.length; i++) {
            resultBytes[i] = strBytes[i];
        }
        // Adds a zero terminator for the native side, e.g. "ABC" is sent as 4 bytes: 41 42 43 00.
        resultBytes[strBytes.length] = 0;
        return smartPOsJni.sdkSysSetCustomerSn(resultBytes);
    }

    /**
     * Get serial port status.
     *
     * @param status after methods return status[0-7] is port status
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int getSpStatus(byte[] status) {
        byte[] psStatus = new byte[8];
        int iRet = smartPOsJni.sdkGetSpStatus(psStatus);
        // Copies all 8 bytes, so status must hold at least 8 elements or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < psStatus.length; i++) {
            status[i] = psStatus[i];
        }
        return iRet;
    }


    /**
     * Set the serial port status.
     *
     * @param spnum   serial port id
     * @param iBaud   baud rate
     * @param iResult after methods return iResult[0-4] is port status
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int setExternalPort(byte spnum, int iBaud, byte[] iResult) {
        byte[] psStatus = new byte[5];
        int iRet = smartPOsJni.sdkSetExternalPort(spnum, iBaud, psStatus);
        // iResult must hold at least 5 elements.
        for (int i = 0; i < psStatus.length; i++) {
            iResult[i] = psStatus[i];
        }
        return iRet;
    }

    /**
     * Serial port data sending.
     *
     * @param iCallTime set to 0
     * @param iSendByte serial data needing sending
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int externalPortSend(int iCallTime, byte[] iSendByte) {
        return smartPOsJni.sdkExternalPortSend(iCallTime, iSendByte);
    }

    /**
     * Serial port data receiving.
     *
     * @param iLen     Receive timeout. Unit:second
     * @param psRcvBuf Data received from serial port
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int externalPortRcv(int[] iLen, byte[] psRcvBuf) {
        return smartPOsJni.sdkExternalPortRcv(iLen, psRcvBuf);
    }

    /**
     * Generate the unlocking request key.
     *
     * @param key
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int requestUnlock(byte[] key) {
        int iRet = smartPOsJni.sdkRequestUnLock(key);
        return iRet;
    }

    /**
     * Unlock interface.
     *
     * @param mode mode is =1,parameter lenth is 160.
     *             mode is =2,parameter lenth is 576.
     *             mode is =3,parameter lenth is 160.
     *             mode is =4,parameter lenth is 64.
     * @param key  key len: keys are the full data in a file
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int unlock(int mode, byte[] key) {
        int iRet = smartPOsJni.sdkUnLock(mode, key);
        return iRet;
    }


    /**
     * Query product status
     *
     * @param data data[0] is Remaining power(Unit:percentage)
     *             data[1] is status(0:uncharged,not full;1:charging,not full;2:uncharged,full;3:charging,full;ff:abnormal)
     *             data[2] is Is it charging now(0:uncharged;1:charging;2:charged full; 3:fault)
     *             data[3] is battery capacity (Unit:mAh)
     * @param pad  Reserve
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int getDeviceInfo(byte[] data, byte[] pad) {
        return smartPOsJni.sdkGetDeviceInfo(data, pad);
    }


    /**
     * Set system parameter
     *
     * @param data Peripheral object
     * @param type Set parameters
     *             Type = 01: SAM card automatic power down time
     *             type =1, data len = 1, setting range: 0-5. (default 1)
     *             type =1, data [0] = 0, closed.
     *             type =1, data [0] = 1, 1 minute shuts down automatically.
     *             type =1, data [0] = 2, 5 minutes shut down automatically.
     *             type =1, data [0] = 3, 30 minutes shut down automatically.
     *             type =1, data [0] = 4, 60 minutes shut down automatically.
     *             type =1, data [0] = 5, No operation, 30S automatically shut down, the rest of the automatic shutdown time is invalid.
     *             Note: This setting only works when FAST_PRINT is turned off.
     *             Type = 02: Switch of UART2 port
     *             type =2, data len = 1, setting range 0-1 (the default is off). It is only for the third generation of products.
     *             type =2, data [0] = 0, closed.
     *             type =2, data [0] = 1, open.
     *             Type = 03: REINIT PRINTER
     *             Description: When applying JNI to print, the XFS interface cannot print, or when other abnormalities happen, REINIT PRINTER can be used in applications to try to recover the wrong status of the printer. This is only for the third generation of products.
     *             Type = 04: Whether to sleep in USB plug and unplugged
     *             type =4, data len = 1, data [0] = 0, not sleeps.
     *             type =4, data len = 1, data [0] = 1, sleeps.
     *             Only effective on the third generation of products.
     *             Type = 05: Set the SAM card automatic power-on time
     *             type =5, data len = 1, setting range: 0-5. (default 1)
     *             type =5, data [0] = 0, closed.
     *             type =5, data [0] = 1, 10 minutes shut down automatically.
     *             type =5, data [0] = 2, 5 minutes shut down automatically.
     *             type =5, data [0] = 3, 30 minutes shut down automatically.
     *             type =5, data [0] = 4, 60 minutes shut down automatically.
     *             type =5, data [0] = 5, No operation, 30S automatically shut down, the rest of the automatic shutdown time is invalid.
     *             Note: This setting only works when FAST_PRINT is turned off.
     *             This is only for the second generation of product development.
     *             Type = 06: Set the percentage alarm voltage of the device
     *             type =6, data len = 1, The default setting of the device is 6, with a range of 0x01 to 0xff, that is, 6% to 255%.
     * @return 0 success , > 0 error , < 0 misstake
     */
    public int setDeviceInfo(byte[] data, int type) {
        return smartPOsJni.sdkSetDeviceInfo(data, type);
    }

    public interface UpdateListener {

        void onProgressChange(long sendSize, long allSize);

        void onSuccess();

        void onError(int errCode, String errMsg);
    }

    /**
     * Update firmware.
     *
     * @param is   fireware file input stream
     * @param listener update listener
     */
    public void updateFirmware(InputStream is, UpdateListener listener) {
        int iRet;
        // Order matters: jump to boot, load type, declare size, send data, check. Each step
        // returns early with its own tag on a nonzero result.
        iRet = smartPOsJni.sdkJumpBoot();
        if (iRet != 0) {
            listener.onError(iRet, "JumpBoot");
            return;
        }

        // Non-Bluetooth links wait 200 ms after the boot jump before the next command. An
        // interrupt during the wait is only printed, and the update goes on.
        if (connectType != ConnectTypeEnum.BLUETOOTH) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        iRet = smartPOsJni.sdkLoadType();
        if (iRet != 0) {
            listener.onError(iRet, "LoadType");
            return;
        }


        int sendLen = 0;

        try {
            // available() is taken as the total size. For a FileInputStream this is the bytes left
            // in the file, so the stream should not have been read yet.
            int len = is.available();
            // the len of file
            LogUtils.d("Update firmware", "File size:  " + len);

            // An empty stream stops here. The finally block still closes it.
            if (len == 0) {
                Log.e("Update firmware", "This file does not exist");
                listener.onError(-1, "File does not exist");
                return;
            }


            // The declared size must match the bytes sent below, because the final check follows
            // it.
            iRet = smartPOsJni.sdkLoadSize(len);
            if (iRet != 0) {
                listener.onError(iRet, "LoadSize");
                return;
            }

            byte[] data = new byte[1024];

            while (true) {
                // read may return fewer than 1024 bytes, and only reasultLen bytes of the buffer
                // are sent.
                int reasultLen = is.read(data);
                if (reasultLen == -1) {
                    break;
                }

                iRet = smartPOsJni.sdkLoadData(reasultLen, data);  // return:0 -> success; != 0 -> err
                LogUtils.d("Update firmware", "send len:  " + reasultLen);

                if (iRet != 0) {
                    listener.onError(iRet, "LodaData");
                    return;
                }

                // Progress counts bytes sent so far. For a 2500-byte file the calls are 1024/2500,
                // 2048/2500, 2500/2500.
                sendLen += reasultLen;
                listener.onProgressChange(sendLen, len);
            }

        } catch (IOException e) {
            listener.onError(-1, e.getMessage());
            e.printStackTrace();
            return;
        } finally {
            // The stream is closed on every path, including early returns, so callers must not
            // reuse it.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Final verification runs after the stream is closed.
        iRet = smartPOsJni.sdkCheckData();
        if (iRet != 0) {
            listener.onError(iRet, "CheckData");
            return;
        }

        listener.onSuccess();
    }

    /**
     * Update firmware.
     *
     * @param file fireware file
     * @param listener update listener
     */
    public void updateFirmware(File file, UpdateListener listener) {
        try {
            // If the file cannot be opened, the stack trace is printed and the listener gets
            // onError.
            updateFirmware(new FileInputStream(file), listener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onError(-1, e.getMessage());
        }
    }

    /**
     *用串口升级时使用,设置固件升级后系统时间.
     *
     * @param context
     * @param timeformat 时间格式为  "yyyyMMdd"
     */
    public void setSystemClock(Context context, String timeformat) {
        Intent intent = new Intent();
        intent.setAction("com.android.action.SYSTEMTIME");
        // The format extra is fixed, so timeformat must already be laid out as yyyyMMdd.
        intent.putExtra("format", "yyyyMMdd");
        intent.putExtra("systemtime", timeformat);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 安装apk程序(需要弹出确认提示框.).
     *
     * @param path apk程序路径
     */
    public int installApp(Context context, String path) {
        int retCode = -1;
        // Binding blocks until the service connects or disconnects. ServiceConnection callbacks
        // arrive on the main thread, so this must be called from another thread.
        if (!mBound)
            attemptToBindService(context);
        if (mService == null) {
            return -1;
        }
        try {
            // The runInstall result is overwritten. The value returned is the first polled status
            // other than 1.
            retCode = mService.runInstall(path);
            do {
                // Status 1 is treated as still in progress and polled every 200 ms. There is no
                // upper limit on polling.
                retCode = mService.queryInstallStatus();
                if (retCode != 1) {
                    break;
                }
                Thread.sleep(200);
            } while (true);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return retCode;
    }

    /**
     * 卸载apk程序(需要弹出确认提示框.).
     *
     * @param pkgName apk程序包名
     */
    public int uninstallApp(Context context, String pkgName) {
        int retCode = -1;
        if (!mBound)
            attemptToBindService(context);
        if (mService == null) {
            return -1;
        }
        try {
            retCode = mService.runUninstall(pkgName);
            do {
                // Uninstall progress is polled through the same queryInstallStatus call as
                // install.
                retCode = mService.queryInstallStatus();
                if (retCode != 1) {
                    break;
                }
                Thread.sleep(200);
            } while (true);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return retCode;
    }

    private void installApp(Context context, String path, boolean enableAuth) {
        Intent intent = new Intent();
        intent.setAction("com.android.action.SILENCE_INSTALL");
        intent.putExtra("installpath", path);
        // The silence-install marker is added only when enableAuth is false. installApp2 passes
        // true and installApp2NoAuth passes false.
        if (!enableAuth)
            intent.putExtra("installauth", "silenceinstall");
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * 安装apk程序(不需要弹出确认提示框，程序包需为系统级应用,并具有SILENCE权限.).
     *
     * @param path apk程序路径
     */
    public void installApp2(Context context, String path) {
        installApp(context, path, true);
    }

    /**
     * 安装apk程序(不需要弹出确认提示框，程序包需为系统级应用,无需SILENCE权限.).
     *
     * @param path apk程序路径
     */
    public void installApp2NoAuth(Context context, String path) {
        // 不需要权限
        installApp(context, path, false);
    }

    /**
     * 卸载apk程序(不需要弹出确认提示框，但程序包需为系统级应用.).
     *
     * @param pkgName apk程序包名
     */
    public void uninstallApp2(Context context, String pkgName) {
        Intent intent = new Intent();
        intent.setAction("com.android.action.SILENCE_UNINSTALL");
        intent.putExtra("packagename", pkgName);
        context.getApplicationContext().sendBroadcast(intent);
    }

    private void attemptToBindService(Context context) {
        String packageName = "com.fentavel.customized";
        String className = "com.fentavel.customized.SilenceService";

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.setPackage(packageName);
        // A new latch is created for each bind attempt, so the callbacks always count down the
        // current one.
        mLatch = new CountDownLatch(1);
        // If bindService fails, no callback will arrive, so there is nothing to wait for.
        if (!context.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            return;
        }
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both callbacks count the latch down, so the waiting caller is released whether the service
     * connects or drops.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the fields makes the next install or uninstall call bind again.
            mService = null;
            mBound = false;
            mLatch.countDown();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = Silence.Stub.asInterface(service);
            mBound = true;
            mLatch.countDown();
        }

    };

    /**
     * Reset the settings password.
     *
     * @param context
     */
    public void resetSettingsPin(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.android.settings.pin");
        context.getApplicationContext().sendBroadcast(intent);
    }
}
