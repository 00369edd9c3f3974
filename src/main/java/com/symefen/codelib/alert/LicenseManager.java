/*
 * Decides whether the app holds a valid license and gathers the device identifiers that license
 * files are named and checked by. The constructor stores the Context in a static field, locates
 * the native decoder library, then derives a MAC-shaped string, an identifier built from it and an
 * IMEI. Each identifier is cached in the "database" SharedPreferences so later runs can fall back
 * to it. checkActive reads either a private active file (inside the demo package) or the payload
 * of a license file at the LicenseConfig path, and hands it to the decoder for signature checking.
 * hasLicFile and createLicFile name per-device license files from the same identifiers, and
 * LicenseConfig mode 1 bypasses both checks.
 */
package com.symefen.codelib.alert;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.symefen.codelib.decoder.BarcodeDecoder;
import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

public class LicenseManager {

    /**
     * Name of the active file in the app's private files directory, where readActiveData looks for
     * it.
     */
    private final String activeFileName = ".update.dat";
    /**
     * Created once by getInstance, and the Context from that first call is the one the instance is
     * built with.
     */
    private static LicenseManager instance = null;//单例模式
    /**
     * Static so the static isDemoPackage can use it. It stays null, and isDemoPackage returns
     * false, until an instance has been constructed; each constructor call overwrites it.
     */
    private static Context context;
    /**
     * Holds the text "null" rather than null until fetchMac runs, and fetchMac reassigns it on
     * every call.
     */
    private String mac = "null";
    private String imei = "null";
    // 用户指定的库目录，优先在此查找 libsynochip_qrcode.so
    public static String userLibDir = "";

    private BarcodeDecoder verifier; //验证签名工具
    private String androidId = "null";

    /**
     * Overwritten by the constructor with findLibPath's result, which may be null; getLibPath
     * supplies its own default in that case.
     */
    private String libPath = "/data/data/com.symefen.codedemo/lib/libsynochip_qrcode.so";

    public LicenseManager(Context context) {
        // setContext must come first, because fetchMac and the SharedPreferences helpers read the
        // static context, not the parameter. computeAndroidId calls fetchMac again, so the MAC
        // lookup runs twice during construction.
        setContext(context);
        libPath = findLibPath(context);
        mac = fetchMac();
        androidId = computeAndroidId();
        imei = readImei(context);
    }

    /**
     * 把从 start 开始的四个连续整数按十进制拼接成一个数
     */
    public static int joinDigits(int start) {
        // Each step shifts the result one decimal place and adds the next integer. For example,
        // start 1 gives 1, 12, 123, 1234. Start 7 gives 7, 78, 789, then 789*10+10 = 7900, because
        // the two-digit term carries into the previous place.
        int result = 0;
        for (int offset = 0; offset < 4; offset++) {
            result = result * 10 + (start + offset);
        }
        return result;
    }

    /**
     * The parameter the decoder library asks for (DecoderNative.getAlgParam): joinDigits(start).
     */
    public static int buildCode(int start) {
        // For example, buildCode(3) returns 3456.
        return joinDigits(start);
    }

    public static LicenseManager getInstance(Context context) {
        // Only the first call's context is used; later calls return that same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new LicenseManager(context);
        }
        return instance;
    }

    private void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Android6.0权限判断
     *
     * @param context    上下文
     * @param permission 需要检测的权限
     * @return true:已经获取权限 false：未获取权限
     */
    public static boolean checkPermission2(Context context, String permission) {
        boolean result = false;
        // From API 23, checkSelfPermission is called through reflection. Any failure along the
        // way, including a missing method or an invocation error, yields false instead of
        // throwing.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            // Below API 23, PackageManager is asked whether the app's own package holds the
            // permission.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 验证active文件， 通过签名来验证，
     * 不需要传入文件
     */
    private boolean verifyActive(Context context, byte[] bytes) {
        try {
            verifier = BarcodeDecoder.getInstance(context);
            // This checks the cached imei field, not a fresh read. The field holds the text "null"
            // rather than an empty string when no IMEI was found, so that case passes this check.
            if (TextUtils.isEmpty(getImei())) {
                LicenseConfig.logError("signature getIm is null!");
                return false;
            }
            // The decoder returns 0 for a matching signature. Any other value, or any exception,
            // makes the method return false.
            if (verifier.computeSignature(context, bytes) == 0) {
                LicenseConfig.logDebug("active file verify success");
                return true;
            } else {
                LicenseConfig.logDebug("active file verify fail");
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean writeFile(byte[] data, String strFileName) {

        FileOutputStream out;
        try {
            // MODE_PRIVATE replaces any existing file of this name in the app's files directory.
            // The method returns false only when opening or writing throws.
            out = context.openFileOutput(strFileName, Context.MODE_PRIVATE);
            out.write(data);
            out.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Read .lic file
     *
     * @param strFileName 文件路径
     * @param type        1 读取头部之后的数据，否则读取 64 字节头部
     */
    private byte[] readLicFile(String strFileName, int type) {

        LicenseConfig.logDebug("read lic from file " + strFileName);
        File file = new File(strFileName);
        if (!file.exists()) {
            LicenseConfig.logDebug("file not found " + strFileName);
            return null;
        }
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            // Files shorter than the 64-byte header are rejected outright.
            if (in.length() < 64) {
                LicenseConfig.logError("file size is wrong: " + in.length());
                in.close();
                return null;
            }
            // For a 200-byte file, type 1 returns the 136 bytes after the header; any other type
            // returns the first 64 bytes.
            if (type == 1) {
                byte[] bufAp = new byte[(int) (in.length() - 64)];
                in.seek(64);
                in.read(bufAp, 0, (int) (in.length() - 64));
                in.close();
                return bufAp;
            } else {
                byte[] bufSign = new byte[64];
                in.seek(0);
                in.read(bufSign, 0, 64);
                in.close();
                LicenseConfig.logDebug("read out " + new String(bufSign));
                return bufSign;
            }
        } catch (Exception e) {
            LicenseConfig.logError("Error on" + " read File:" + e);
            return null;
        }

    }

    private boolean saveMac(String mac) {
        // This is the same "database" preferences file that saveImei, readImei and fetchMac use,
        // opened in multi-process mode.
        SharedPreferences pref = context.getSharedPreferences("database", Context.MODE_MULTI_PROCESS);
        LicenseConfig.logDebug("save sp mac " + mac);
        // Empty values are neither stored nor copied into the field. commit writes synchronously
        // before the method returns.
        if (!TextUtils.isEmpty(mac)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("mac", mac);
            editor.commit();
            LicenseConfig.logDebug("save info  " + mac);
            this.mac = mac;
            return true;
        } else {
            LicenseConfig.logError("Mac info is null, fail to save");
        }
        return false;
    }

    /**
     * set the static variable context
     */
    private void setContext(Context context) {
        LicenseManager.context = context;
    }

    /**
     * save the imei to sp
     */
    private void saveImei(String imei) {
        SharedPreferences pref = context.getSharedPreferences("database", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("imei", imei);
        editor.commit();
    }

    private String readImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> telephonyClass = null;
        String strImei;

        try {
            telephonyClass = telephonyManager.getClass();
            java.lang.reflect.Method getImeiMethod = null;
            // The reflective getImei(int) call is tried first, asking for slot 0. The listed
            // reflection and security exceptions are printed, and the method moves on to the next
            // source.
            getImeiMethod = telephonyClass.getDeclaredMethod("getImei", int.class);
            int imeiIndex = 0;
            strImei = (String) getImeiMethod.invoke(telephonyManager, imeiIndex);
            // A value of "null" in any letter case is treated as missing. Values accepted here or
            // below are stored through saveImei so later runs can fall back to them.
            if (!TextUtils.isEmpty(strImei) && !"null".equalsIgnoreCase(strImei)) {
                saveImei(strImei);
                LicenseConfig.logDebug("read imei from reflect :" + strImei);
                return strImei;
            }
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The second source is attempted only when READ_PHONE_STATE is granted.
        if (checkPermission2(context, Manifest.permission.READ_PHONE_STATE)) {
            strImei = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(strImei) && !"null".equalsIgnoreCase(strImei)) {
                saveImei(strImei);
                LicenseConfig.logDebug("read imei from DeviceId :" + strImei);
                return strImei;
            }
        }

        // The last resort is the value saved by an earlier successful read, or the text "null" if
        // none was ever saved.
        SharedPreferences pref = context.getSharedPreferences("database", Context.MODE_MULTI_PROCESS);
        strImei = pref.getString("imei", "null");
        LicenseConfig.logDebug("read imei from sp :" + strImei);
        return strImei;
    }

    private boolean isValidMac(String mac) {
        // Accepts any non-empty string except "null" and "02:00:00:00:00:00", ignoring case; it
        // does not check the format.
        return !TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equalsIgnoreCase(mac) && !"null".equalsIgnoreCase(mac);
    }

    private String findLibPath(Context context) {
        // The file name is always appended, so this path is never empty and the isEmpty check
        // always passes. With the default empty userLibDir, the candidate is the file name
        // directly under the filesystem root.
        String strLibPath = userLibDir + "/libsynochip_qrcode.so";
        File fileTmp;
        if (!TextUtils.isEmpty(strLibPath)) {
            fileTmp = new File(strLibPath);
            LicenseConfig.logDebug("so path test " + strLibPath + " file exists " + fileTmp.exists() + " canRead " + fileTmp.canRead());
            if (fileTmp.exists() && fileTmp.canRead()) {
                LicenseConfig.logDebug("so path test user file " + strLibPath);
                return strLibPath;
            }
        }

        // Candidates are tried in order: the user directory, the app's native library directory, a
        // nested lib folder under getDir("lib"), /system/lib and /vendor/lib. The first file that
        // exists and is readable wins, and null is returned when none does.
        strLibPath = context.getApplicationInfo().nativeLibraryDir + "/libsynochip_qrcode.so";
        fileTmp = new File(strLibPath);
        LicenseConfig.logDebug("so path test " + strLibPath + " file exists " + fileTmp.exists() + " canRead " + fileTmp.canRead());
        if (fileTmp.exists() && fileTmp.canRead()) {
            LicenseConfig.logDebug("so path test user file " + strLibPath);
            return strLibPath;
        } else {
            LicenseConfig.logError("libsynochip_qrcode.so File not found");
        }
        String strLibPath3;
        strLibPath3 = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath() + "/lib/libsynochip_qrcode.so";
        fileTmp = new File(strLibPath3);
        LicenseConfig.logDebug("so path test " + strLibPath3 + " file exists " + fileTmp.exists() + " canRead " + fileTmp.canRead());
        if (fileTmp.exists() && fileTmp.canRead()) {
            LicenseConfig.logDebug("so path test user file " + strLibPath3);
            return strLibPath3;
        } else {
            LicenseConfig.logError("libsynochip_qrcode.so File not found");
        }
        strLibPath3 = "/system/lib/libsynochip_qrcode.so";
        fileTmp = new File(strLibPath3);
        LicenseConfig.logDebug("so path test " + strLibPath3 + " file exists " + fileTmp.exists() + " canRead " + fileTmp.canRead());
        if (fileTmp.exists() && fileTmp.canRead()) {
            LicenseConfig.logDebug("so path test user file " + strLibPath3);
            return strLibPath3;
        } else {
            LicenseConfig.logError("libsynochip_qrcode.so File not found");
        }
        strLibPath3 = "/vendor/lib/libsynochip_qrcode.so";
        fileTmp = new File(strLibPath3);
        LicenseConfig.logDebug("so path test " + strLibPath3 + " file exists " + fileTmp.exists() + " canRead " + fileTmp.canRead());
        if (fileTmp.exists() && fileTmp.canRead()) {
            LicenseConfig.logDebug("so path test user file " + strLibPath3);
            return strLibPath3;
        }
        LicenseConfig.logDebug("so path test ,cant find so !");
        return null;
    }

    private byte[] readNativeFile(String strFileName) {
        final int LICENSE_FILE_LENGTH = 64;
        byte[] bufheader = new byte[LICENSE_FILE_LENGTH];
        DecoderNative decoder = new DecoderNative();
        // Native code fills the 64-byte buffer from the named file. Any nonzero return discards
        // the buffer and yields null.
        int ret = decoder.nativeReadFile(strFileName, bufheader);
        LicenseConfig.logError("read result = " + ret);
        if (ret != 0) {
            return null;
        }
        return bufheader;
    }

    public static boolean isDemoPackage() {
        if (context == null)
            return false;
        // True only for the exact demo package name. That result switches checkActive and
        // hasLicFile between private-file lookups and LicenseConfig-path lookups.
        if (context.getApplicationInfo().packageName
                .equals("com.symefen.codedemo")) {
            return true;
        }
        return false;
    }

    private byte[] readActiveData() {
        // The app's private file list is scanned first so that a missing file returns null without
        // raising an exception.
        String[] files = context.fileList();
        boolean isFileExsit = false;

        for (String file : files) {
            if (file.equals(activeFileName)) {
                isFileExsit = true;
                break;
            }
        }
        if (!isFileExsit) {
            return null;
        }
        FileInputStream in;
        try {
            in = context.openFileInput(activeFileName);
            // Reads in 128-byte chunks into a growing buffer. Errors while reading or closing are
            // printed, and the collected bytes are still returned.
            byte[] bytes = new byte[128];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                while (in.read(bytes) != -1) {
                    bos.write(bytes, 0, bytes.length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LicenseConfig.logDebug("read out active data");
            return bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void refreshAndroidId() {
        setAndroidId(computeAndroidId());
    }

    public String getAndroidId() {
        // Maps a null field to the text "null", matching the other identifiers' default.
        return androidId != null ? androidId : "null";
    }

    /**
     * 该方法检查本地是否有启用文件
     */
    public boolean checkActive(Context context) {
        // Mode 1 skips every file check and reports the app as activated.
        if (LicenseConfig.getLicenseMode() == 1) {
            return true;
        }
        LicenseConfig.logDebug("check active file");
        byte[] data = null;
        // Inside the demo package this reads the active file from private storage. Otherwise it
        // reads the payload after the 64-byte header of the file at LicenseConfig's path plus
        // name.
        if (isDemoPackage()) {//查找active_file
            data = readActiveData();
        } else {
            data = readLicFile(LicenseConfig.getLicPath()
                    + LicenseConfig.getLicName(), 1);
        }
        // A missing or too-short file leaves data null, and the method falls through to false.
        if (data != null) {
            if (verifyActive(context, data)) {
                return true;
            }
        }
        LicenseConfig.logDebug("need to talk ");
        return false;
    }

    public String getMac() {
        return mac;
    }

    public String getImei() {
        return imei;
    }

    public String computeAndroidId() {
        // Because this calls fetchMac, it also refreshes the mac field and may write to
        // preferences. Example: aa:bb:cc:dd:ee:ff is stripped to aabbccddeeff and reversed to
        // ffeeddccbbaa. Appending the first four characters, aabb, gives ffeeddccbbaaaabb.
        String srcMac = fetchMac();
        StringBuilder androidID = new StringBuilder();
        String androidIDTmp = srcMac.replaceAll(":", "");
        for (int i = 0; i < androidIDTmp.length(); i++) {
            androidID.append(androidIDTmp.charAt(androidIDTmp.length() - i
                    - 1));
        }
        androidID.append(androidIDTmp.substring(0, 4));

        LicenseConfig.logDebug("Calc AndroidID " + androidID.toString().toLowerCase(Locale.US));
        return androidID.toString().toLowerCase(Locale.US);
    }

    /**
     * @return lib path
     */
    public String getLibPath() {
        // This fallback is used when findLibPath found nothing, and it differs from the field
        // initializer's path.
        return libPath != null ? libPath : "/data/data/com.barcode.demo/lib/libsynochip_qrcode.so";

    }

    public String fetchMac() {
        String strMac;
        // The priority is a live address from NetInfo (saved on success), then the address saved
        // in preferences, then a generated one that is saved for reuse. Once a value is stored,
        // later runs without a live address keep returning it.
        mac = NetInfo.getMacAddress2(context);
        if (isValidMac(mac)) {
            saveMac(mac);
        } else {
            SharedPreferences pref = context.getSharedPreferences("database", Context.MODE_MULTI_PROCESS);
            strMac = pref.getString("mac", "null");
            if (isValidMac(strMac)) {
                mac = strMac;
                LicenseConfig.logDebug("get mac from sp : " + mac);
            } else {
                // Builds a random MAC-shaped value from the first 10 hex digits of a random UUID
                // plus one hex digit from each of two shifted hash codes, giving 12 hex digits.
                UUID uuid = UUID.randomUUID();
                String strTmp = Integer.toHexString(uuid.hashCode() >> 2);
                char char1 = strTmp.charAt(0);
                strTmp = Integer.toHexString(uuid.hashCode() << 3);
                char char2 = strTmp.charAt(1);
                String strUUID = uuid.toString();
                String strUUID2 = strUUID.replaceAll("-", "");
                String strUUID3 = strUUID2.substring(0, 10) + char1 + char2;
                StringBuilder sb = new StringBuilder();
                // Takes the pairs at positions 0, 2, …, 10 and puts a colon after every pair but
                // the last. For example, 0123456789ab becomes 01:23:45:67:89:ab.
                for (int i = 0; i < 12; i = i + 2) {
                    sb.append(strUUID3.substring(i, i + 2));
                    if (i < 10) {
                        sb.append(":");
                    }
                }
                mac = sb.toString();
                saveMac(mac);
                LicenseConfig.logDebug("generate and save mac UUID " + mac);
            }
        }
        return mac;
    }

    public boolean isWifiMacValid() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Without connection info there is no address to check, so the result is false.
        if (null == wifiInfo) {
            return false;
        }
        if (null == wifiInfo.getMacAddress()) {
            // If the address is unavailable while Wi-Fi is already enabled, the result is false.
            // Otherwise the code requests that Wi-Fi be enabled, logs whether the request was
            // accepted, and checks the same WifiInfo again.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                return false;
            }
            LicenseConfig.logDebug("Set Wifi Enabled " + wifiManager.setWifiEnabled(true));
            if (null == wifiInfo.getMacAddress()) {
                return false;
            }
        }
        String wifiMac = wifiInfo.getMacAddress();
        LicenseConfig.logDebug("read from wifi " + wifiMac);
        // Any address other than 02:00:00:00:00:00 counts as valid.
        return !wifiMac.equals("02:00:00:00:00:00");
    }

    public String getFilesPath() {
        String filesPath = "";
        // Returns the files directory with a trailing slash only when hasLicFile is true, which
        // always holds in mode 1; otherwise it returns an empty string.
        if (hasLicFile()) {
            File myDownloadFile = context.getFilesDir();
            filesPath = myDownloadFile.getAbsolutePath() + "/";
        }
        return filesPath;
    }

    /**
     * create a lic file
     */
    public void createLicFile() {
        // The MAC part is taken from the field before computeAndroidId refreshes that field
        // through fetchMac. The resulting name, "<identifier>_<mac without colons>.lic", is the
        // one hasLicFile looks for.
        String strTmp = mac.replaceAll(":", "");
        String strFIleName = computeAndroidId() + "_" + strTmp + ".lic";

        LicenseConfig.logDebug("createLicFile "
                + strFIleName
                + " inside from "
                + LicenseConfig.getLicPath()
                + LicenseConfig.getLicName()
        );
        // Only the 64-byte header read by native code is written. When that read fails, no file is
        // created.
        byte[] bytes = readNativeFile(LicenseConfig.getLicPath()
                + LicenseConfig.getLicName());
        if (bytes != null) {
            writeFile(bytes, strFIleName);
        } else {
            LicenseConfig.logError("create lic file failed");
        }
    }

    /**
     * check whether the lic file exists
     */
    public boolean hasLicFile() {
        if (LicenseConfig.getLicenseMode() == 1)
            return true;

        try {
            // Inside the demo package this looks for the per-device file written by createLicFile.
            // Otherwise it only checks that the LicenseConfig path exists.
            if (isDemoPackage()) {//查找已经存在的lic文件
                File myDownloadFile = context.getFilesDir();
                String strTmp = mac.replaceAll(":", "");
                String thedownloadfile = computeAndroidId() + "_" + strTmp + ".lic";
                File myprofile = new File(myDownloadFile.getAbsolutePath()
                        + "/" + thedownloadfile);
                if (myprofile.exists()) {
                    return true;
                }
            } else {
                String strPath = LicenseConfig.getLicPath()
                        + LicenseConfig.getLicName();
                File file = new File(strPath);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception while building names or probing files is reported as no license file.
            e.printStackTrace();
            return false;
        }
        return false;
    }

}
