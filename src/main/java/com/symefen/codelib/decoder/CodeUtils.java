/*
 * Public entry point for licence activation and format selection, keeping its decoder, context and
 * listener in static fields that every instance shares. The constructor must run first: it keeps
 * the first Context it sees and fetches the BarcodeDecoder and FormatManager singletons, and
 * static methods such as getVersion dereference decoderCore. tryActivateBarcode and
 * tryActivateBarcodeWithValidate register the inner receiver. They then either start activation at
 * once or, when the Wi-Fi MAC is not valid, wait for Wi-Fi to be enabled. Outcomes arrive later as
 * broadcasts, which the receiver turns into listener callbacks with RESULT_MSG codes and messages.
 */
package com.symefen.codelib.decoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.symefen.codelib.alert.LicenseConfig;
import com.symefen.codelib.alert.LicenseManager;

@SuppressWarnings("unused,UnusedReturnValue")
public class CodeUtils {
    // Add the error code of active response
    // 0-99 some of the normal active state code
    public static final int COMM_SUCCESS = 1;
    public static final int COMM_EXCEPTION = 2;
    public static final int PROCESS_EXCEPTION = 4;
    public static final int DOWNLOAD_EXCEPTION = 5;
    public static final int COMM_TIMEOUT = 24;
    public static final int NO_WIFI = 13;
    public static final int NO_LICENSE = 14;
    public static final int NO_IMEI = 15;
    public static final int NO_MAC = 16;
    public static final int NO_ANDROIDID = 17;
    public static final int NO_DEVINFO = 18;
    public static final int NO_WIFI_OPEN = 19;
    public static final int REPEAT_ACTIVE_VERIFY_FAIL = 20;
    public static final int EXPIRED = 21;
    public static final int IMEI_INVALID = 22;
    public static final int NO_PERMISSION = 23;
    public static final int RETRY_DONE = 25;
    // Service license types
    public static final int LICENSE_DEVICE = 2;
    public static final int LICENSE_TIMELIMITED = 1;

    /**
     * Codes passed to IActivateListener.onActivateResult. NO_IMEI and IMEI_INVALID both map to
     * RESULT_MSG_INVALID_IMEI.
     */
    public static final int RESULT_MSG_SUCCESS = 100;
    public static final int RESULT_MSG_INVALID_LICENSE = 101;
    public static final int RESULT_MSG_TIMEOUT = 102;
    public static final int RESULT_MSG_NO_NETWORK = 103;
    public static final int RESULT_MSG_NO_WIFI = 104;
    public static final int RESULT_MSG_MISS_LICENSE = 105;
    public static final int RESULT_MSG_MISS_DEVICEINFO = 106;
    public static final int RESULT_MSG_DECRYPE_FAIL = 107;
    public static final int RESULT_MSG_INVALID_IMEI = 108;
    public static final int RESULT_MSG_INVALID_MAC = 109;
    public static final int RESULT_MSG_INVALID_ANDROIDID = 110;
    public static final int RESULT_MSG_APPLY = 111;
    public static final int RESULT_MSG_SAVE_ERROR = 112;

    /**
     * Set by the try methods. When Wi-Fi turns on, true runs activateWithValidate and false runs
     * activateInternal.
     */
    private boolean validateOnWifi = false;
    /**
     * Static, so the first context passed to any CodeUtils is kept and later ones are ignored.
     */
    private static Context appContext;
    /**
     * Shared by all instances, and each try call replaces it.
     */
    private static IActivateListener activateListener;
    private final String updateAction = "com.symefen.update";
    /**
     * One receiver per instance. It is unregistered after a confirmed activation while a listener
     * is set, or on RETRY_DONE.
     */
    private ActivateReceiver receiver = new ActivateReceiver();

    private FormatManager formatManager;
    private static BarcodeDecoder decoderCore;

    public CodeUtils(Context context){
        if(appContext == null){
            appContext = context;
        }
        // decoderCore comes from this call's context, while FormatManager gets the stored first
        // context.
        decoderCore = BarcodeDecoder.getInstance(context);
        formatManager = FormatManager.getInstance(appContext);
    }

    private void setActivateListener(IActivateListener listener){
        activateListener = listener;
    }

    /**
     * Returns true only when activate() was called, meaning the outcome will come later through
     * the update broadcast. If the licence is already active, it reports true to the listener at
     * once and returns false. An exception from the check or from activate yields false.
     */
    private boolean activateInternal(){
        boolean isActivating = false;
        try {
            if(!decoderCore.checkActiveState()) {
                decoderCore.activate();
                isActivating = true;
            } else {
                if(activateListener != null) {
                    activateListener.onActivateState(true);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return isActivating;
    }

    /**
     * Calls prepareLicense when the licence is not yet active, or when it is active but a demo
     * package still needs activation, and returns true in both cases. Unlike activateInternal, an
     * already valid licence returns false with no listener callback.
     */
    private boolean activateWithValidate(){
        try{
            if(!decoderCore.checkActiveState()){
                decoderCore.prepareLicense();
                return true;
            } else {
                if(LicenseManager.isDemoPackage()
                        && decoderCore.needsActivation()) {
                    decoderCore.prepareLicense();
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private class ActivateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // Both action checks run for every broadcast. A missing Wi-Fi state extra reads as -1,
            // and every state other than enabled is ignored.
            if(intent.getAction().equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int stat = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

                if (stat == WifiManager.WIFI_STATE_ENABLED) {
                    LicenseConfig.logDebug("WIFI Enabled");
                    LicenseManager manager = LicenseManager.getInstance(appContext);
                    // The MAC is fetched before activation goes on, because this path is
                    // registered only when isWifiMacValid was false.
                    manager.fetchMac();

                    if (validateOnWifi) {
                        activateWithValidate();
                    } else {
                        activateInternal();
                    }
                }
            }

            if(intent.getAction().equals(updateAction)){
                try{
                    String msg = intent.getStringExtra("msgStr");
                    if(msg != null){
                        if(activateListener != null){
                            activateListener.onActivateProcess(msg);
                        }
                    }
                    // A missing result extra reads as 0, which matches no branch, so only the
                    // msgStr progress callback fires.
                    int code = intent.getIntExtra("result", 0);
                    LicenseConfig.logDebug("get active result " +code + "msg " + msg);
                    if(code == CodeUtils.COMM_SUCCESS){
                        // A COMM_SUCCESS code alone is not enough: checkActiveState decides
                        // between success and RESULT_MSG_INVALID_LICENSE.
                        if(decoderCore.checkActiveState()) {
                            if(activateListener != null){
                                activateListener.onActivateResult(RESULT_MSG_SUCCESS, "激活成功");
                                activateListener.onActivateState(true);
                                // Unregistering happens here only when a listener is set. A second
                                // unregister throws IllegalArgumentException, which the catch
                                // below absorbs.
                                appContext.unregisterReceiver(receiver);
                            }
                        } else {
                            if(activateListener != null){
                                activateListener.onActivateResult(RESULT_MSG_INVALID_LICENSE, "Error:无效的授权文件");
                                activateListener.onActivateState(false);
                            }
                        }
                    } else if(code == CodeUtils.COMM_EXCEPTION) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_APPLY, "Error:登陆失败，激活前请先注册");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.COMM_TIMEOUT) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_TIMEOUT, "Error:连接服务器超时");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.NO_WIFI) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_NO_NETWORK, "Error:未检测到有效的网络连接");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.NO_WIFI_OPEN) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_NO_WIFI, "Error:WIFI开关未打开过");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.NO_LICENSE) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_MISS_LICENSE, "Error:授权文件丢失或不匹配");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.NO_DEVINFO) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_MISS_DEVICEINFO, "Error:设备信息不全");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.REPEAT_ACTIVE_VERIFY_FAIL) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_DECRYPE_FAIL, "Error:服务器解密失败");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.NO_IMEI) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_INVALID_IMEI, "Error:读取不到有效的IMEI");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.NO_MAC) {
                        // Unlike the other failures, NO_MAC sends no onActivateState(false).
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_INVALID_MAC, "Error:读到不到有效的ＭＡＣ");
                        }
                    } else if(code == CodeUtils.NO_ANDROIDID) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_INVALID_ANDROIDID, "Error:读到不到AndroidID");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.IMEI_INVALID) {
                        if(activateListener != null){
                            activateListener.onActivateResult(RESULT_MSG_INVALID_IMEI, "Error:无效的IMEI");
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.PROCESS_EXCEPTION) {
                        // PROCESS_EXCEPTION reports only the state, with no result code or
                        // message.
                        if(activateListener != null){
                            activateListener.onActivateState(false);
                        }
                    } else if(code == CodeUtils.RETRY_DONE) {
                        // Stops listening without any callback, whether or not a listener is set.
                        appContext.unregisterReceiver(receiver);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    } ;

    public static void enableDebug(boolean enable){
        LicenseConfig.setDebug(enable);
    }

    // Get the current core version number
    public static String getVersion(){
        // Throws NullPointerException if no CodeUtils has been constructed yet, because
        // decoderCore is only set in the constructor.
        return decoderCore.getVersion();
    }

    public static int getLicenseMode(){
        return LicenseConfig.getLicenseMode();
    }

    /**
     * Always returns true. The mode is stored without checking it against LICENSE_DEVICE or
     * LICENSE_TIMELIMITED.
     */
    public static boolean setLicenseMode(int mode){
        LicenseConfig.setLicenseMode(mode);
        return true;
    }

    // Directory where failed images are saved
    public static String getSaveFailImagePath(){
        return LicenseConfig.getFailImageDir();
    }
    // Enable save fail image to some directory
    public static void enableSaveFailImage(boolean enable){
        LicenseConfig.setSaveFailImage(enable);
    }

    // Set the path and name of the license file
    public static void setLicPathName(String path, String name){
        LicenseConfig.setLicPathName(path, name);
    }

    public void setCustomSoPath(String path){
        // Writes a static field on LicenseManager, so it affects every user of that class in the
        // process.
        LicenseManager.userLibDir = path;
    }

    // Enable the specified format
    public boolean enableCodeFormat(int fmt){
        if(formatManager == null) {
            return false;
        }
        // Negative ids are rejected here and ids of 51 or more by FormatManager, so only 0–50 get
        // through. For example, CodeID.QR sets flag 17 and saves it.
        if (fmt < 0){
            return false;
        }
        return formatManager.enableFormat(fmt);
    }

    // Enable all formats or not
    public boolean enableAllFormats(boolean formats){
        if(formatManager == null) {
            return false;
        }
        return formatManager.setAllFormats(formats);
    }

    // Disable the specified format
    public boolean disableCodeFormat(int fmt){
        if(formatManager == null) {
            return false;
        }
        if (fmt < 0){
            return false;
        }
        return formatManager.disableFormat(fmt);
    }

    // Set the relevant format, slash separated
    public void setBarcodeFormat(String formats){
        if(formatManager == null) {
            return;
        }
        // Replaces every flag: "17/19" enables only QR and PDF417. A non-numeric or out-of-range
        // token throws from FormatManager and is not caught.
        formatManager.setFormats(formats);
    }

    // Set the default format, all formats enabled
    public boolean setToDefaultFormat(){
        if(formatManager == null) {
            return false;
        }
        return formatManager.setDefaultFormats();
    }

    // Get Formatting Information
    public byte[] getCurrentCodeFormatList(){
        if(formatManager == null) {
            return null;
        }
        // Returns FormatManager's live array, not a copy. Writing into it changes the current
        // flags without saving them.
        return formatManager.getFormats();
    }

    // Check license activation
    public boolean isBarcodeActivated(){
        // Activation counts only with a decoder, an active state and no pending activation. The
        // log line below is written at error level, and only in debug mode.
        if(decoderCore == null
                || !decoderCore.checkActiveState()
                || decoderCore.needsActivation()
        ){
            return false;
        }
        LicenseConfig.logError("Licence is not expired");
        return true;
    }

    public boolean tryActivateBarcodeWithValidate(IActivateListener listener){
        setActivateListener(listener);
        boolean isActivating = false;

        LicenseManager licenseManager = LicenseManager.getInstance(appContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(updateAction);

        // Without a valid Wi-Fi MAC, activation waits for the Wi-Fi enabled broadcast and this
        // returns false. Otherwise activateWithValidate runs now.
        if (!licenseManager.isWifiMacValid()) {
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            appContext.registerReceiver(receiver, intentFilter);
            validateOnWifi = true;
        } else {
            appContext.registerReceiver(receiver, intentFilter);
            isActivating = activateWithValidate();
        }

        // True means a licence request was started; the final outcome arrives through the
        // listener.
        return isActivating;
    }

    // Try to activate the barcode, check the defined result
    public boolean tryActivateBarcode(IActivateListener listener){
        setActivateListener(listener);
        LicenseManager licenseManager = LicenseManager.getInstance(appContext);

        boolean isActivating = false;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(updateAction);

        // Same flow as the validating variant, but validateOnWifi is false, so both the Wi-Fi path
        // and the immediate path use activateInternal.
        if (!licenseManager.isWifiMacValid()) {
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            appContext.registerReceiver(receiver, intentFilter);
            // Wait for wifi event activate
            validateOnWifi = false;
        } else {
            appContext.registerReceiver(receiver, intentFilter);
            isActivating = activateInternal();
        }

        return isActivating;
    }
}
