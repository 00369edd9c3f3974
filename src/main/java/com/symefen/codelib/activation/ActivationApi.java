/*
 * Builds the JSON request bodies for the licensing server's login, license-fetch, register and
 * validate calls, and parses the server's JSON replies into result beans. Device identifiers from
 * LicenseManager and LicenseChecker are packed as numbered tags into a sendCmd. They then pass
 * through the native DecoderNative encoder or the AES/RSA helpers, are Base64-encoded and are
 * placed into beans that Gson serialises. LicenseActivator drives the sequence: it posts what a
 * build method returns and hands the reply to the matching parse method. The Context given to the
 * constructor is held in a static field, so every instance reads the package name from the most
 * recently constructed one.
 */
package com.symefen.codelib.activation;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.symefen.codelib.alert.LicenseChecker;
import com.symefen.codelib.alert.LicenseConfig;
import com.symefen.codelib.alert.LicenseManager;
import com.symefen.codelib.alert.RsaCipher;
import com.symefen.codelib.bean.AES;
import com.symefen.codelib.bean.GetLicInfo;
import com.symefen.codelib.bean.GetLicResult;
import com.symefen.codelib.bean.LoginInfo;
import com.symefen.codelib.bean.LoginResult;
import com.symefen.codelib.bean.RegResult;
import com.symefen.codelib.bean.RegisterInfo;
import com.symefen.codelib.bean.ValidateResult;
import com.symefen.codelib.bean.ValueInfo;
import com.symefen.codelib.bean.sendCmd;
import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.security.MessageDigest;

public class ActivationApi {
    /**
     * Static, yet assigned through each constructor, so creating another ActivationApi replaces it
     * for every existing instance too.
     */
    private static Context context;
    /**
     * One native instance per ActivationApi, used for the secret, the access id and key, and tag
     * encoding; getAaid creates its own.
     */
    private DecoderNative decoder = new DecoderNative();
    private LicenseManager deviceInfo;

    public ActivationApi(Context context) {
        setContext(context);
        this.deviceInfo = LicenseManager.getInstance(context);
    }

    /**
     * Every build method returns through here, serialising its bean with a fresh Gson instance.
     */
    private String toJson2(Object p_obj) {
        String json = new Gson().toJson(p_obj);
        // The request may carry the token and client secret, so only its size is logged
        LicenseConfig.logDebug("request json : " + json.length() + " chars");
        return json;
    }

    /**
     * Packs manufacturer, model, MAC, Android id, serial, IMEI, package name and the native secret
     * under numeric tags. The native encoder fills dstBuf and reports the produced length in
     * dstLen[0], and that many bytes are Base64-encoded with flags 0 (Base64.DEFAULT:
     * line-wrapped, trailing newline). Returns "encodeerror" when encode returns non-zero. If any
     * step throws, it returns the exception's message, which may be null; for example, a null
     * identifier fails in getBytes.
     */
    private String buildRegisterValue() {
        String str_temp;
        try {
            sendCmd cmd = new sendCmd();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String devID = deviceInfo.computeAndroidId();
            String serialnum = LicenseChecker.getSerialNumber();
            String imei = deviceInfo.getImei();
            String pkgName = context.getPackageName();
            String secret = decoder.getSecret();
            String mac = deviceInfo.getMac();
            LicenseConfig.logDebug("mac " + mac + " id: " + devID);
            LicenseConfig.logDebug("s " + serialnum + " i: " + imei + " m " + model);

            cmd.setCmdTag((short) 16, manufacturer.getBytes().length, manufacturer.getBytes());
            cmd.setCmdTag((short) 17, model.getBytes().length, model.getBytes());
            cmd.setCmdTag((short) 18, mac.getBytes().length, mac.getBytes());
            cmd.setCmdTag((short) 19, devID.getBytes().length, devID.getBytes());
            cmd.setCmdTag((short) 20, serialnum.getBytes().length, serialnum.getBytes());
            cmd.setCmdTag((short) 21, imei.getBytes().length, imei.getBytes());
            cmd.setCmdTag((short) 23, pkgName.getBytes().length, pkgName.getBytes());
            cmd.setCmdTag((short) 24, secret.getBytes().length, secret.getBytes());
            // The encoded output must fit these 1024 bytes; a reported length above that makes
            // arraycopy throw, and the catch then returns the exception message.
            byte[] dstBuf = new byte[1024];
            int[] dstLen = new int[2];
            int ret = decoder.encode(cmd.getCmdTags(), cmd.getCmdTags().length, dstBuf, dstLen);
            if (ret == 0) {
                byte[] result = new byte[dstLen[0]];
                System.arraycopy(dstBuf, 0, result, 0, dstLen[0]);
                str_temp = Base64.encodeToString(result, 0);
                return str_temp;
            } else {
                return "encodeerror";
            }


        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Uses the same tags as buildRegisterValue plus tag 25 holding the text "90", and the same
     * Base64 step and exception handling.
     */
    private String buildValidateValue() {
        String str_temp;
        try {
            sendCmd cmd = new sendCmd();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String devID = deviceInfo.computeAndroidId();
            String serialnum = LicenseChecker.getSerialNumber();
            String imei = deviceInfo.getImei();
            String pkgName = context.getPackageName();
            String secret = decoder.getSecret();
            String mac = deviceInfo.getMac();
            LicenseConfig.logDebug("mac " + mac + " id: " + devID);

            cmd.setCmdTag((short) 16, manufacturer.getBytes().length, manufacturer.getBytes());
            cmd.setCmdTag((short) 17, model.getBytes().length, model.getBytes());
            cmd.setCmdTag((short) 18, mac.getBytes().length, mac.getBytes());
            cmd.setCmdTag((short) 19, devID.getBytes().length, devID.getBytes());
            cmd.setCmdTag((short) 20, serialnum.getBytes().length, serialnum.getBytes());
            cmd.setCmdTag((short) 21, imei.getBytes().length, imei.getBytes());
            cmd.setCmdTag((short) 23, pkgName.getBytes().length, pkgName.getBytes());
            cmd.setCmdTag((short) 24, secret.getBytes().length, secret.getBytes());
            cmd.setCmdTag((short) 25, "90".getBytes().length, "90".getBytes());
            byte[] dstBuf = new byte[1024];
            int[] dstLen = new int[2];
            decoder.encode(cmd.getCmdTags(), cmd.getCmdTags().length, dstBuf, dstLen);

            byte[] result = new byte[dstLen[0]];
            System.arraycopy(dstBuf, 0, result, 0, dstLen[0]);
            str_temp = Base64.encodeToString(result, 0);
            return str_temp;


        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    /**
     * The native call fills a 16-byte buffer, which is returned Base64-encoded with DEFAULT flags.
     */
    private String getAaid() {
        DecoderNative decoderNative = new DecoderNative();
        byte[] buf = new byte[16];
        decoderNative.getAAID(buf);

        return Base64.encodeToString(buf, 0);
    }

    /**
     * Hashes the platform-default-charset bytes with MD5 and hex-encodes them through AES.toHex.
     * If hashing throws, res still holds the copy of the input, so the input text itself is
     * returned. A null input fails in the String constructor and yields null.
     */
    private String md5Hex(String paramString) {
        String res = null;
        try {
            res = new String(paramString);
            res = AES.toHex(MessageDigest.getInstance("MD5").digest(res.getBytes()));
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Puts MAC and Android id under tags 18 and 19, using the literal "null" when either is
     * missing, then AES-encrypts the Base64 of the raw tag bytes as vendor info. The client id is
     * the AES-encrypted package name and the client secret is the AES-encrypted value derived
     * below. Any exception returns its message instead of JSON, and LicenseActivator posts that
     * text unchanged.
     */
    String buildLoginRequest() {
        try {
            LoginInfo loginInfo = new LoginInfo();
            sendCmd cmd = new sendCmd();
            String devID = deviceInfo.computeAndroidId();
            String mac = deviceInfo.getMac();
            if (devID != null) {
            } else {
                LicenseConfig.logError("dvid is null");
                devID = "null";
            }
            if (mac != null) {
            } else {
                LicenseConfig.logError("mac is null");
                mac = "null";
            }
            cmd.setCmdTag((short) 18, mac.getBytes().length, mac.getBytes());
            cmd.setCmdTag((short) 19, devID.getBytes().length, devID.getBytes());
            byte[] result_CMD = cmd.getCmdTags();
            String result_BASE64_CMD = Base64.encodeToString(result_CMD, 0);
            String pkg_name_MD5_str = md5Hex(context.getPackageName());
            // Client secret is derived from hashes of the package name's MD5
            String check_value_str = pkg_name_MD5_str;
            String require_id_value = pkg_name_MD5_str;
            // The appended suffix can only be "0" or "-1": h % 10 lies in -9..9, shifting by 2
            // gives -3..2, and shifting that by 3 gives 0 for 0..2 and -1 for negatives. For
            // example, 7 → 1 → 0 appends "0", and -5 → -2 → -1 appends "-1".
            require_id_value = require_id_value + ((check_value_str.hashCode() % 10 >> 2) % 10 >> 3);
            // The secret text is the MD5 hex followed by the decimal hashCode of the suffixed
            // string, so it depends only on the package name.
            check_value_str = check_value_str + require_id_value.hashCode();
            String check_value_var = AES.encrypt("AES_KEY_PLACEHOLDER", check_value_str);
            String pkg_name = AES.encrypt("AES_KEY_PLACEHOLDER", context.getPackageName());
            String vendor_info_var = AES.encrypt("AES_KEY_PLACEHOLDER", result_BASE64_CMD);
            loginInfo.setClientId(pkg_name);
            loginInfo.setClientSecret(check_value_var);
            loginInfo.setVendorInfo(vendor_info_var);
            return toJson2(loginInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }


    }

    /**
     * Builds a two-layer body: the ValueInfo with the native access id key, MAC and Android id is
     * serialised and RSA-encrypted into the value field, while the access id and the platform
     * "android" stay readable in the outer GetLicInfo.
     */
    String buildLicRequest(Context context) {
        GetLicInfo getLicInfo = new GetLicInfo();
        ValueInfo valueInfo = new ValueInfo();

        valueInfo.setAccessIdKey(decoder.nativeGetAccessIdKey());
        valueInfo.setMac(deviceInfo.getMac());
        valueInfo.setAndroidId(deviceInfo.computeAndroidId());
        String valueRawStr = toJson2(valueInfo);

        String valueStr = RsaCipher.encryptString(valueRawStr);

        getLicInfo.setValue(valueStr);

        getLicInfo.setAccessId(decoder.nativeGetAccessId());
        getLicInfo.setPlatform("android");

        return toJson2(getLicInfo);
    }

    /**
     * The register and validate bodies share RegisterInfo (AAID, Base64 tag value, login token)
     * and differ only in which value builder fills the value.
     */
    String buildRegisterRequest(String token) {
        RegisterInfo regInfo = new RegisterInfo();
        regInfo.setAAID(getAaid());
        regInfo.setValue(buildRegisterValue());
        regInfo.setToken(token);

        return toJson2(regInfo);
    }

    String buildValidateRequest(String token) {
        RegisterInfo regInfo = new RegisterInfo();
        regInfo.setAAID(getAaid());
        regInfo.setValue(buildValidateValue());
        regInfo.setToken(token);

        return toJson2(regInfo);
    }

    /**
     * The pre-built object is discarded and Gson's result returned; malformed JSON throws
     * JsonSyntaxException to the caller, and empty input gives null.
     */
    RegResult parseRegResult(String jsonStr){
        Gson gson = new Gson();
        RegResult regResult = new RegResult();

        regResult = gson.fromJson(jsonStr, RegResult.class);
        return regResult;
    }

    ValidateResult parseValidateResult(String jsonStr){
        Gson gson = new Gson();
        ValidateResult validateResult = new ValidateResult();

        validateResult = gson.fromJson(jsonStr, ValidateResult.class);
        return validateResult;
    }

    LoginResult parseLoginResult(String jsonStr){
        Gson gson = new Gson();
        LoginResult loginResult = new LoginResult();

        loginResult = gson.fromJson(jsonStr, LoginResult.class);
        return loginResult;
    }

    /**
     * Same Gson pattern as the other parse methods; fetchLicense reads result and checkValue from
     * the returned bean.
     */
    GetLicResult parseLicResult(String jsonStr){
        Gson gson = new Gson();
        GetLicResult getLicResult = new GetLicResult();

        getLicResult = gson.fromJson(jsonStr, GetLicResult.class);
        return getLicResult;
    }
}
