/*
 * Holds static settings and helpers shared by the barcode library: the licence file location, the
 * licence mode, the debug and fail-image switches, the server URL lookup, a UTF-8 heuristic and
 * file writers. Every field is static, so a setter called anywhere changes what every caller sees
 * afterwards. The log helpers emit only after setDebug(true). saveBmp builds a complete 8-bit
 * grayscale image in memory and hands it to saveFile, which relies on createFile to make the
 * folder and file first. Paths are joined to names by plain concatenation, so a path must end with
 * a slash.
 */
package com.symefen.codelib.alert;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

public class LicenseConfig {
    /**
     * Makes getServerUrl read the test URL property instead of the normal one when true.
     */
    private static Boolean testServer = false;
    /**
     * Gates logInfo, logDebug and logError; it is set through setDebug.
     */
    private static Boolean debugEnabled = false;

    /**
     * Default licence name and directory. setLicPathName replaces both and makes sure licPath ends
     * with a slash.
     */
    public static String licName = "reserve2/";
    public static String licPath = "/mnt/sdcard/lic/";

    public static int previewWidth = 1280;
    public static int previewHeight = 720;
    public static int captureWidth = 1280;
    public static int captureHeight = 960;

    /**
     * Set once, when the class is first initialised, and not on each use.
     */
    public static Date startDate = new Date();
    /**
     * Defaults to 2, the value CodeUtils names LICENSE_DEVICE, while 1 is LICENSE_TIMELIMITED.
     * setLicenseMode stores any int without a range check.
     */
    private static int licenseMode = 2;
    private static boolean saveFailImage = false;

    public static void setLicenseMode(int mode) {
        licenseMode = mode;
    }

    public static void logInfo(String info){
        if(debugEnabled){
            Log.i("ScanCoreLog", info);
        }
    }

    public static void setLicPathName(String path, String name){
        licName = name;
        // Adds a missing trailing slash so licPath + licName forms a path. A null path throws
        // NullPointerException here, after licName has already been replaced.
        if(!path.endsWith("/")){
            path += "/";
        }
        licPath = path;

        logInfo("Set lic name " + name + " path " + path);
    }
    public static void setDebug(boolean enable){
        debugEnabled = enable;
    }

    public static boolean isSaveFailImage(){
        return LicenseConfig.saveFailImage;
    }

    public static void setSaveFailImage(boolean enable){
        saveFailImage = enable;
    }

    /**
     * Scans the bytes as UTF-8. Each ASCII byte counts once, each well-formed two- or three-byte
     * sequence counts by its length, and any other byte is skipped but still counts toward the
     * non-ASCII total. Empty or all-ASCII input returns false.
     */
    public static boolean isMostlyMultibyte(byte[] array) {
        final int len = array.length;
        int numAscii = 0;
        int numMulti = 0;

        for (int ix = 0; ix < len; ) {
            byte b = array[ix];
            // The signed ranges -64..-33 and -32..-17 are the lead bytes 0xC0–0xDF and 0xE0–0xEF,
            // and -128..-65 is the continuation range 0x80–0xBF. A lead byte without enough valid
            // continuation bytes after it falls through to the last branch.
            if ((b & 0x80) == 0) {
                numAscii++;
                ix++;
            } else if (-64 <= array[ix] && array[ix] <= -33
                    && ix + 1 < len && -128 <= array[ix+1] && array[ix+1] <= -65) {
                numMulti += 2;
                ix += 2;
            } else if (-32 <= array[ix] && array[ix] <= -17
                    && ix + 2 < len && -128 <= array[ix+1] && array[ix+1] <= -65
                    && -128 <= array[ix+2] && array[ix+2] <= -65) {
                numMulti += 3;
                ix += 3;
            } else {
                ix++;
            }
        }

        if (numAscii == len) {
            return false;
        }

        // Integer percentage of the non-ASCII bytes that sat in valid sequences. len - numAscii
        // cannot be zero here because the all-ASCII case has already returned.
        int percent = numMulti * 100 / (len - numAscii);

        // Example: 28 non-ASCII bytes holding nine 3-byte sequences give numMulti 27 and percent
        // 2700/28 = 96, but 27 is not above 30, so the result is false. Six of six gives 100 and
        // true.
        return percent > 98 || (percent > 95 && numMulti > 30);
    }

    public static String getServerUrl(){
        // The system properties point the licence server elsewhere (the stand-in on this machine)
        String url = System.getProperty("symefen.license.url", "http://203.0.113.1:80/");

        // The test property replaces the default URL outright and is not combined with it. Each
        // property falls back to its own built-in default.
        if(testServer){
            url = System.getProperty("symefen.license.test.url", "http://203.0.113.2:9001/");
        }

        return url;
    }

    public static Long getBaseTimestamp(){
        // This deprecated Date constructor takes the year as an offset from 1900 and a zero-based
        // month, and reads them in the device's local time zone, so the returned seconds vary with
        // the zone.
        Date base = new Date(118, 1, 1);
        return base.getTime() / 1000L;
    }

    public static String getLicPath(){
        return licPath;
    }
    public static String getLicName(){
        return licName;
    }
    // Save an 8-bit grayscale image as a BMP file
    public static int saveBmp(byte[] pixArray, int width, int height, String path, String name){
        // One byte per pixel. The header is 54 bytes plus a 256-entry palette of 4 bytes each,
        // which the loop below fills: 54 + 1024 = 1078.
        int STORE_LENGTH = width * height;
        int HEADER_LENGTH = 1078;
        int BMP_LENGTH = STORE_LENGTH + HEADER_LENGTH;

        // BMP file header and info header
        byte[] imageBmp = {
                0x42, 0x4D, 0, 0, 0, 0, 0, 0, 0, 0,
                0x36, 0x4, 0, 0, 0x28, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0x01, 0, 0x8, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0,
        };

        byte[] fileBmp = new byte[HEADER_LENGTH];
        byte[] storeBmp = new byte[BMP_LENGTH];

        System.arraycopy(imageBmp, 0, fileBmp, 0, imageBmp.length);
        // Width and then height are written as 32-bit little-endian integers at offsets 18 and 22.
        // For example, a width of 1280 (0x500) gives the bytes 0x00, 0x05, 0, 0.
        fileBmp[18] = (byte) (width & 0xFF);
        fileBmp[19] = (byte) ((width >> 8) & 0xFF);
        fileBmp[20] = (byte) ((width >> 16) & 0xFF);
        fileBmp[21] = (byte) ((width >> 24) & 0xFF);
        fileBmp[22] = (byte) (height & 0xFF);
        fileBmp[23] = (byte) ((height >> 8) & 0xFF);
        fileBmp[24] = (byte) ((height >> 16) & 0xFF);
        fileBmp[25] = (byte) ((height >> 24) & 0xFF);

        // As a byte, red wraps from 127 to -128, but its bit pattern still steps from 0 to 255
        // across the 256 entries, so palette index i gets the colour (i, i, i).
        byte red = 0;
        for (int x = 54; x < 1078; x += 4) { // grayscale palette
            fileBmp[x+2] = red;
            fileBmp[x+1] = red;
            fileBmp[x] = red;
            // Reserved byte
            fileBmp[x+3] = (byte)0;
            red++;
        }

        System.arraycopy(fileBmp, 0, storeBmp, 0, fileBmp.length);

        // Rows are copied bottom-up: file row i takes source row height-i-1, so the first source
        // row ends up last. pixArray must hold at least width*height bytes, or arraycopy throws.
        for(int i=0; i < height; i++){
            System.arraycopy(pixArray, (height-i-1)*width, storeBmp, i*width+HEADER_LENGTH, width);
        }

        // The result of saveFile is not checked, and this method returns 0 either way.
        saveFile(storeBmp, path, name, 0);
        return 0;
    }

    /**
     * Writes byteList to path + fileName, replacing any earlier content. Returns false and logs on
     * any exception, and true otherwise.
     */
    public static boolean saveFile(byte[] byteList, String path, String fileName, int type) {
        createFile(path, fileName);
        String fileOut = path + fileName;
        try {
            File file = new File(fileOut);
            if (!file.exists()) {
                Log.d("TestFile", "save the file:" + fileOut);
                // Runs only when createFile could not make the file, for example when more than
                // one folder level was missing, because createFile uses mkdir and not mkdirs.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // rwd mode makes each write reach storage synchronously. setLength after the write
            // cuts off leftover bytes when the old file was longer.
            RandomAccessFile tFile = new RandomAccessFile(file, "rwd");
            tFile.write(byteList);
            tFile.setLength(byteList.length);
            tFile.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
            return false;
        }
        return true;
    }

    /**
     * Creates one missing folder level and an empty file. Exceptions are printed and swallowed, so
     * callers cannot tell success from failure here.
     */
    private static File createFile(String folderPath, String fileName) {
        File myFile = null;
        try {
            File myPath = new File(folderPath);
            if (!myPath.exists()) {
                myPath.mkdir();
            }
            myFile = new File(folderPath + fileName);
            if(!myFile.exists()) {
                myFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myFile;
    }

    public static String getFailImageDir(){
        // The public Downloads directory plus two subfolders, ending in a slash so it can be
        // passed as the path to saveFile or saveBmp.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +"/acmescan/"+"qrfail/";
    }
    public static int getLicenseMode(){
        return licenseMode;
    }

    public static void logDebug(String info){
        if(debugEnabled) {
            Log.d("ScanCoreLog", info);
        }
    }
    public static void logError(String error){
        if(debugEnabled) {
            Log.e("ScanCoreLog", error);
        }
    }

}
