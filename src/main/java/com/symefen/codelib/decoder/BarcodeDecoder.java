/*
 * Wraps a native barcode decoder in a shared instance that checks the license, decodes one
 * grayscale image per call and keeps the last outcome for the getters. decode takes a Bundle with
 * width, height and data. It needs an active license, reads the enabled format bytes from
 * FormatManager on each call and runs the native decode. It then writes into one shared
 * DecodeResult, which getText, getRawData and getCodeType read back. checkActiveState and activate
 * check license state through LicenseManager and LicenseChecker, start LicenseActivator flows and
 * re-run the native connect, and prepareLicense runs the same network and device checks before
 * starting LicenseActivator. In continuous mode a recent result is cached and replayed when the
 * native call reports one particular failure code.
 */
package com.symefen.codelib.decoder;

import android.content.Context;
import android.os.Bundle;

import com.symefen.codelib.activation.LicenseActivator;
import com.symefen.codelib.alert.LicenseChecker;
import com.symefen.codelib.alert.LicenseConfig;
import com.symefen.codelib.alert.LicenseManager;
import com.symefen.codelib.decode.DecodeResult;
import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class BarcodeDecoder {
    /**
     * Created by the first getInstance call; the Context given then is the one kept for the life
     * of the process.
     */
    private static BarcodeDecoder decoder = null;
    private Context mContext = null;
    /**
     * Overwritten by each decode call, including the error branches, so the getters always show
     * what the last call left behind.
     */
    private DecodeResult result = null;
    private DecoderNative decode = null;
    private FormatManager formatManager = null;
    private boolean mContinuous = false;

    /**
     * The timing statistics are updated only on a successful decode; the average uses integer
     * division, e.g. 250 ms over 3 decodes gives 83.
     */
    private static long lastDecodeTime = 0;
    private static long averageDecodeTime = 0;
    private static long totalDecodeTime = 0;
    private static int decodeCount = 0;

    /**
     * Keys are codeId minus one, so codeId 1 maps to "CODEEAN13" and codeId 25, which every error
     * branch of decode sets, maps to "ERROR".
     */
    static HashMap typeNames = new HashMap();

    static {
        typeNames.put(0, "CODEEAN13");
        typeNames.put(1, "CODEEAN8");
        typeNames.put(2, "CODEUPCA");
        typeNames.put(3, "CODEUPCE0");
        typeNames.put(4, "CODEUPCE1");
        typeNames.put(5, "CODE128");
        typeNames.put(6, "CODE39");
        typeNames.put(7, "CODE93");
        typeNames.put(8, "CODABAR");
        typeNames.put(9, "INT25");
        typeNames.put(10, "IND25");
        typeNames.put(11, "MAT25");
        typeNames.put(12, "CODE11");
        typeNames.put(13, "CODEMSI");
        typeNames.put(14, "RSS");
        typeNames.put(15, "RSSLIM");
        typeNames.put(16, "RSSEXP");
        typeNames.put(17, "QR");
        typeNames.put(18, "DM");
        typeNames.put(19, "PDF417");
        typeNames.put(20, "NONAME");
        typeNames.put(21, "NONAME");
        typeNames.put(22, "NONAME");
        typeNames.put(23, "ISBN");
        typeNames.put(24, "ERROR");
    }

    private LicenseManager license;

    /**
     * The native connect runs here at once; if it fails, decodeImage returns 1 ("NO PERMISSION")
     * until connect() or an activation path succeeds.
     */
    public BarcodeDecoder(Context context) {
        mContext = context;
        result = new DecodeResult();
        license = LicenseManager.getInstance(context);
        decode = new DecoderNative();
        decode.connect(context);
        formatManager = FormatManager.getInstance(context);
    }

    public static BarcodeDecoder getInstance(Context context) {
        if (decoder == null)
            decoder = new BarcodeDecoder(context);
        return decoder;
    }

    /**
     * Continuous-mode replay cache: cachedResult is replayed while each replay comes within 3000
     * ms of the previous result or replay.
     */
    private long lastResultTime = 0;
    private DecodeResult cachedResult = null;

    public int computeSignature(Context context, byte[] inputdata) {
        return decode.signature(context, inputdata);
    }

    public String getText() {
        return result.barcodeData;
    }

    /**
     * Each setOptionN toggles format N in FormatManager, and the change reaches the next decode
     * through getFormats.
     */
    public void setOption45(boolean b) {
        if (b)
            formatManager.enableFormat(45);
        else
            formatManager.disableFormat(45);
    }

    public boolean decode(Bundle bundle) {
        // out_length[0] receives the decoded byte count and out_length[1] the code id; decodedData
        // holds at most 7100 bytes.
        boolean result1 = false;
        byte[] decodedData = new byte[7100];
        int[] out_length = new int[2];

        // Returns false without touching result, so the getters still show the previous outcome.
        if (!license.checkActive(mContext)) {
            LicenseConfig.logError("License is not activated");
            return result1;
        }

        byte[] commands = formatManager.getFormats();

        long beginTime = System.currentTimeMillis();
        int iWidth = bundle.getInt("width");
        int iHeight = bundle.getInt("height");
        LicenseConfig.logError("image size " + iWidth + " X " + iHeight);

        // Copies exactly width*height bytes, e.g. 640x480 copies 307200 bytes; a longer source is
        // cut off and a shorter one makes arraycopy throw.
        byte[] data = new byte[iWidth * iHeight];
        System.arraycopy(bundle.getByteArray("data"), 0, data, 0, data.length);
        int decodeResult = decode.decodeImage(
                data,
                iWidth,
                iHeight,
                decodedData,
                out_length,
                commands);

        long decodeTime = System.currentTimeMillis() - beginTime;
        LicenseConfig.logDebug("decode time " + decodeTime);
        // This code is negative, so it must be tested before the generic negative branch. Outside
        // continuous mode it falls through to that branch and reports "NULL". Each replay resets
        // lastResultTime, so a steady run of these failures keeps replaying the cached result.
        if (mContinuous && decodeResult == Integer.parseInt("-1FF", 16)) {
            if ((System.currentTimeMillis() - lastResultTime) <= 3000
                    && cachedResult != null) {
                result = cachedResult.copy();
                LicenseConfig.logDebug("DecodeResult is " + result.toString());
                lastResultTime = System.currentTimeMillis();
                return true;
            } else {
                LicenseConfig.logDebug("clean result ");
                cachedResult = null;
                return false;
            }
        } else if (decodeResult < 0) {
            // The error branches set codeId 25 so that getCodeType reports "ERROR", and decode
            // still returns false.
            result.barcodeData = "NULL";
            result.codeId = 25;
        } else if (decodeResult == 1) {
            result.barcodeData = "NO PERMISSION";
            result.codeId = 25;
        } else if (decodeResult == 2) {
            result.barcodeData = "NO DECODER";
            result.codeId = 25;
        } else if (decodeResult == 3) {
            result.barcodeData = "NO MEMORY";
            result.codeId = 25;
        } else {
            // Defaults to GBK and switches to UTF-8 when the helper judges the bytes mostly
            // multibyte; the helper gets the whole 7100-byte buffer, not only the decoded length.
            String encode = "gbk";
            try {
                if(LicenseConfig.isMostlyMultibyte(decodedData))
                {
                    encode = "UTF-8";
                }
                result.barcodeData = new String(decodedData, 0, out_length[0], encode);
                result.codeId = out_length[1];
                byte[] rawBytes = new byte[out_length[0]];
                System.arraycopy(decodedData, 0, rawBytes, 0, out_length[0]);
                result.byteBarcodeData = rawBytes;

                if (mContinuous) {
                    // A result with codeId 18, which getCodeType names "QR", clears the cache
                    // instead of storing it, so it is never replayed.
                    if (out_length[1] == 18) {
                        cachedResult = null;
                    } else {
                        cachedResult = result.copy();
                        lastResultTime = System.currentTimeMillis();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // After a charset error the call still returns true and still counts toward the
                // timing statistics.
                e.printStackTrace();
            }
            result1 = true;
            LicenseConfig.logDebug("Decode success");
            lastDecodeTime = System.currentTimeMillis() - beginTime;
            totalDecodeTime += lastDecodeTime;
            ++decodeCount;
            averageDecodeTime = totalDecodeTime / decodeCount;
        }
        return result1;
    }

    public void setOption46(boolean b) {
        // Unlike the other setters, true disables format 46 and false enables it.
        if (!b)
            formatManager.enableFormat(46);
        else
            formatManager.disableFormat(46);
    }

    public byte[] getRawData() {
        return result.byteBarcodeData;
    }

    public String getCodeType() {
        // Returns null for codeId 0 or for any codeId above 25.
        return (String) typeNames.get(result.codeId - 1);
    }

    public void setOption47(boolean b) {
        if (b)
            formatManager.enableFormat(47);
        else
            formatManager.disableFormat(47);
    }

    public void setOption49(boolean b) {
        if (b)
            formatManager.enableFormat(49);
        else
            formatManager.disableFormat(49);
    }

    public boolean connect() {
        return decode.connect(mContext);
    }

    public void setOption48(boolean b) {
        if (b)
            formatManager.enableFormat(48);
        else
            formatManager.disableFormat(48);
    }

    /**
     * Needs a license file first. Outside the demo package it calls createLicFile, then the native
     * connect, then the activation check, and it logs the first stage that fails.
     */
    public boolean checkActiveState() {
        boolean flag = true;
        String msg = null;

        LicenseConfig.logDebug("check active state");
        if (!license.hasLicFile()) {
            msg = "active file not found";
            flag = false;
        } else {
            if (!LicenseManager.isDemoPackage()) {
                license.createLicFile();
            }

            if (!connect()) {
                flag = false;
                msg = "lic validate fail";
            } else {
                if (!license.checkActive(mContext)) {
                    flag = false;
                    msg = "active validate fail";
                }
            }
        }

        if (!flag) {
            LicenseConfig.logDebug(msg);
        }
        return flag;
    }

    public void setOption50(boolean b) {
        if (b)
            formatManager.enableFormat(50);
        else
            formatManager.disableFormat(50);
    }

    /**
     * True when LicenseChecker's expiry check fails.
     */
    public boolean needsActivation() {
        LicenseChecker licenseChecker = new LicenseChecker(mContext);
        return !licenseChecker.checkExpiry(mContext);
    }

    public void setContinuousMode(boolean mode) {
        mContinuous = mode;
    }

    /**
     * Network or device failures are reported through sendUpdateResult, with 13 for no network.
     * Past those checks the method returns true whichever branch runs: full licensing with no
     * file, login when the file connects but is inactive, or a new download when the native
     * connect fails.
     */
    public boolean activate() {
        LicenseChecker checker = new LicenseChecker(mContext);
        LicenseConfig.logDebug("try to active ");
        if (!checker.isNetworkAvailable()) {
            checker.sendUpdateResult(13);
            return false;
        }

        LicenseConfig.logDebug("check device info");
        int retCode = checker.validateDevice();
        if (retCode != 0) {
            checker.sendUpdateResult(retCode);
            return false;
        }

        LicenseConfig.logDebug("check file exist ");
        if (!license.hasLicFile()) {
            LicenseConfig.logDebug("no lic file found ");
            LicenseActivator downloader = new LicenseActivator(mContext);
            downloader.startLicensing();
        } else {
            LicenseConfig.logDebug("validate file ");
            license.createLicFile();
            if (decode.connect(mContext)) {
                if (!license.checkActive(mContext)) {
                    LicenseConfig.logDebug("Lic found but not activated,try to active");
                    LicenseActivator downloader = new LicenseActivator(mContext);
                    downloader.startLogin();
                }
            } else {
                LicenseConfig.logDebug("Lic found but not correct,try to download one");
                LicenseActivator downloader = new LicenseActivator(mContext);
                downloader.startLicensing();
            }
        }
        return true;
    }

    /**
     * Runs the same network and device checks as activate, then always starts activation, whether
     * or not a license file exists.
     */
    public void prepareLicense() {
        LicenseChecker checker = new LicenseChecker(mContext);
        if (!checker.isNetworkAvailable()) {
            checker.sendUpdateResult(13);
            return;
        }

        int retCode = checker.validateDevice();
        if (retCode != 0) {
            checker.sendUpdateResult(retCode);
            return;
        }

        LicenseActivator downloader = new LicenseActivator(mContext);
        downloader.startActivation();
    }

    public String getDecoderName() {
        return decode.getDecoderRevision();
    }

    public String getVersion() {
        // Joins the API revision and the decoder revision with a hyphen.
        return (decode.getAPIRevision() + "-" + decode.getDecoderRevision());
    }
}
