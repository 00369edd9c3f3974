/*
 * Runs the device licensing flows against the HTTP server configured in LicenseConfig, posting
 * ActivationApi request bodies as JSON and acting on the parsed replies. Each public start method
 * launches an ActivateTask with an action code. Its background thread runs the license download,
 * login plus registration, or barcode activation, with retries spaced one second apart. Outcomes
 * reach LicenseChecker as broadcast text and numeric status codes, and received license data is
 * stored through LicenseChecker or in an app-private file. A static isProcessing flag, set before
 * and cleared after each task, stops the start methods from launching a second task while one
 * runs.
 */
package com.symefen.codelib.activation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.symefen.codelib.alert.LicenseChecker;
import com.symefen.codelib.alert.LicenseConfig;
import com.symefen.codelib.alert.LicenseManager;
import com.symefen.codelib.alert.RsaCipher;
import com.symefen.codelib.bean.GetLicResult;
import com.symefen.codelib.bean.LoginResult;
import com.symefen.codelib.bean.RegResult;
import com.symefen.codelib.bean.ValidateResult;
import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class LicenseActivator {
    /**
     * Static and overwritten by every constructor; downloadLicense, fetchLicense and
     * requestActivation use it.
     */
    private static Context appContext;
    /**
     * Read once when the class loads. The paths below are appended directly, so the configured URL
     * has to end with a path separator.
     */
    private static String baseUrl = LicenseConfig.getServerUrl();
    private static String requestPath = "activator/request";
    private static String getLicPath = "aus/lic/getter";
    private static String loginPath = "auth/connect";
    private static String validatePath = "activator/validate";

    /**
     * Shared by all instances; only ActivateTask's pre- and post-execute callbacks change it.
     */
    private static boolean isProcessing = false;

    private ActivationApi api;
    private LicenseChecker licenseStore;
    /**
     * Holds the days remaining from the last successful requestActivation, kept static so
     * activateWithValidity can show it after validateRegistration.
     */
    private static String validationDaysLeft = "";
    private LicenseManager deviceInfo;

    public LicenseActivator(Context context) {
        api = new ActivationApi(context);
        licenseStore = new LicenseChecker(context);
        deviceInfo = LicenseManager.getInstance(context);
        setAppContext(context);
    }

    /**
     * Returns the body on HTTP 200, "CODE:<status>" for any other status, "timeout" on a socket
     * timeout and "" on any other failure; checkResponse maps these three non-body forms to an
     * error. Connect and read timeouts are 10 s each, and the body is written and read with the
     * platform default charset.
     */
    private String postRequest(URL url, String requestJson) {
        HttpURLConnection connect = null;
        String ret = "";
        int code = 0;
        try {
            connect = (HttpURLConnection) url.openConnection();
            connect.setRequestMethod("POST");
            connect.setReadTimeout(10000);
            connect.setConnectTimeout(10000);

            connect.setDoOutput(true);
            connect.setDoInput(true);
            connect.setUseCaches(false);

            connect.setRequestProperty("accept", "*/*");
            connect.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connect.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            OutputStream outputStream = connect.getOutputStream();
            outputStream.write(requestJson.getBytes());
            outputStream.flush();

            code = connect.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connect.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                byteArrayOutputStream.close();
                // Returns here directly, so the response log below runs only for non-200 statuses.
                return new String(byteArrayOutputStream.toByteArray());
            } else {
                ret = "CODE:" + String.valueOf(connect.getResponseCode());
                LicenseConfig.logDebug("code:" + connect.getResponseCode());
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "timeout";
        } catch (Exception e) {
            e.printStackTrace();
            // ret is still "" here unless the status branch already set it.
            return ret;
        }
        LicenseConfig.logDebug("get response " + ret);
        return ret;
    }

    private void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Posts the register-style body to the validate path. A reply with result 0 and a non-empty
     * checkValue stores the Base64-decoded bytes as the license and reports 1. Result 1 reports 2.
     * Result 2 broadcasts the server's text and reports 20, or reports 1 when that text is empty.
     * Every path except a successful save returns false, including result 0 with an empty
     * checkValue, which reports nothing.
     */
    private boolean validateRegistration(String token) {
        String postData = api.buildRegisterRequest(token);

        try {
            String result = postRequest(new URL(baseUrl + validatePath), postData);
            // Transport failures report 2 and return before any JSON is parsed.
            int ercode = checkResponse(result);
            if(ercode != 0)
            {
                licenseStore.sendUpdateResult(2);
                return false;
            }

            RegResult regResult = api.parseRegResult(result);
            LicenseConfig.logError("result " + result);

            if (regResult.getResult() == 0) {
                if ((regResult.getCheckValue() != null) && (!regResult.getCheckValue().isEmpty())) {
                    byte[] data = Base64.decode(regResult.getCheckValue(), Base64.DEFAULT);
                    boolean ret = licenseStore.saveLicense(data);
                    if (ret) {
                        licenseStore.sendUpdateResult(1);
                        return true;
                    } else {
                        licenseStore.broadcastMessage("112");
                        licenseStore.sendUpdateResult(4);
                        return false;
                    }
                }
            } else if (regResult.getResult() == 1) {
                licenseStore.sendUpdateResult(2);
                return false;
            } else if (regResult.getResult() == 2) {
                LicenseConfig.logDebug("Error " + regResult.getCheckValue());

                if ((regResult.getCheckValue() != null) && (!regResult.getCheckValue().isEmpty())) {
                    licenseStore.broadcastMessage(regResult.getCheckValue());
                    licenseStore.sendUpdateResult(20);

                } else {
                    licenseStore.sendUpdateResult(1);
                    return false;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            licenseStore.sendUpdateResult(2);
            return false;
        }

        return false;
    }

    /**
     * Posts the validate-style body to the request path. On result 0, the non-empty signValue is
     * written to an app-private file and the remaining days are saved. Results 1 and 2 broadcast
     * the server's text or a fallback and return false. Exceptions, including file I/O errors, are
     * only printed, and the method then returns false without a status update.
     */
    private boolean requestActivation(String token) {
        try {
            String postData = api.buildValidateRequest(token);
            String result = postRequest(new URL(baseUrl + requestPath), postData);
            int ercode = checkResponse(result);
            if(ercode != 0)
            {
                licenseStore.broadcastMessage("Fail to connect server");
                return false;
            }

            ValidateResult validateResult = api.parseValidateResult(result);
            LicenseConfig.logDebug("result " + result);

            if (validateResult.getResult() == 0) {
                if ((validateResult.getSignValue() == null) || (validateResult.getSignValue().isEmpty())) {
                    licenseStore.broadcastMessage("Empty response");
                    return false;
                }


                LicenseConfig.logDebug("save white list");
                String mac = deviceInfo.getMac().replaceAll(":", "");
                // The file name is Android id, underscore and MAC without colons: id "abc" with
                // MAC "00:11:22:33:44:55" gives "abc_001122334455.lic". MODE_PRIVATE overwrites
                // any earlier file of that name.
                String saveName = deviceInfo.computeAndroidId() + "_" + mac + ".lic";
                FileOutputStream out = appContext.openFileOutput(saveName, Context.MODE_PRIVATE);
                byte[] data = validateResult.getSignValue().getBytes();
                out.write(data);
                out.close();

                LicenseConfig.logDebug("validate " + validateResult.getRemainValue());
                // A missing remainValue becomes "0", so the success message in
                // activateWithValidity then shows 0 days rather than leaving the count out.
                validationDaysLeft = validateResult.getRemainValue() != null ? validateResult.getRemainValue() : "0";
                licenseStore.saveRemain(appContext, validationDaysLeft);
                return true;

            } else if (validateResult.getResult() == 1) {
                licenseStore.broadcastMessage((validateResult.getSignValue() != null) ? validateResult.getSignValue() : "Please retry");
                return false;
            } else if (validateResult.getResult() == 2) {

                LicenseConfig.logDebug("Error " + validateResult.getSignValue());
                if ((validateResult.getSignValue() != null) && (!validateResult.getSignValue().isEmpty())) {
                    licenseStore.broadcastMessage(validateResult.getSignValue());
                } else {
                    licenseStore.broadcastMessage("Unknow error");
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Returns 16 when the response is an HTTP error code, empty or a timeout, 0 otherwise.
    private int checkResponse(String result)
    {

        try {
            // Matched as a substring, so a 200 body containing "CODE:" is also treated as a
            // failure.
            if (result.contains("CODE:")) {
                return 16;
            } else if (result.equals("")) {
                return 16;
            }
            else if(result.equals("timeout"))
            {
                return 16;
            }

        } catch (Exception e) {
            // A null result throws at contains, is caught here and ends up reported as 0.
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the server token, "timeout" whenever checkResponse flags the reply (HTTP error,
     * empty reply or timeout), or "" when the server result is non-zero or the URL is malformed.
     * Callers must test for "timeout" separately, as activateWithValidity does.
     */
    private String login() {
        try {
            String loginPostData = api.buildLoginRequest();
            String result = postRequest(new URL(baseUrl + loginPath), loginPostData);
            int ercode = checkResponse(result);
            if(ercode != 0)
            {
                return "timeout";
            }

            LoginResult loginResult = api.parseLoginResult(result);

            if (loginResult.getResult() == 0) {

                return loginResult.getToken();
            } else {
                //Error
                return "";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * If decoder.connect returns true, the license is taken as present and no request is made.
     * Otherwise up to five fetchLicense attempts run; each failure reports 5 and waits one second.
     * The first success returns true, and five failures return false.
     */
    private boolean downloadLicense() {
        DecoderNative decoder = new DecoderNative();
        int ret = -1;

        if (!decoder.connect(appContext)){
            for (int i = 0; i < 5; i++) {
                licenseStore.broadcastMessage("Downloading...");
                if (fetchLicense()) {
                    ret = 1;
                    break;
                }
                licenseStore.sendUpdateResult(5);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return ret == 1 ? true : false;
        }
        licenseStore.broadcastMessage("License is granted");
        return true;
    }

    /**
     * Runs up to five login-and-register rounds and stops at the first validateRegistration
     * success. A failure in either step waits one second, and an empty token also reports 2.
     * Nothing is returned, so the outcome is known only from the status codes sent along the way.
     */
    private void authenticate() {
        for (int i = 0; i < 5; i++) {
            licenseStore.broadcastMessage("Login...");
            String token = login();
            if (!token.isEmpty()) {

                if (validateRegistration(token))
                    break;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                licenseStore.sendUpdateResult(2);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each of up to five rounds logs in, then runs requestActivation, and validateRegistration
     * only if that saved the signed file. An empty token reports 2 and a "timeout" token reports
     * 24, each moving to the next round after one second. A failed activation or registration
     * reports 4 before the pause.
     */
    private void activateWithValidity() {
        LicenseConfig.logDebug("RegisterWithValidity");

        for (int i = 0; i < 5; i++) {
            licenseStore.broadcastMessage("Activating...");
            String token = login();
            if (token.isEmpty()) {
                licenseStore.sendUpdateResult(2);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            else if ("timeout".equals(token)) {
                licenseStore.sendUpdateResult(24);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            if (requestActivation(token)) {
                boolean ret = validateRegistration(token);
                if (ret) {
                    // With validationDaysLeft "30" the message ends "Validation days left: 30"; an
                    // empty value, possible only when the server sent an empty remainValue, drops
                    // the count.
                    String msg = !validationDaysLeft.isEmpty() ? "Barcode Activation Success. \n Validation days left: " + validationDaysLeft : "Barcode Activation Success.";
                    licenseStore.broadcastMessage(msg);
                    licenseStore.sendUpdateResult(1);

                    break;
                } else {
                    licenseStore.sendUpdateResult(4);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                licenseStore.sendUpdateResult(4);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the RSA-wrapped license request. On result 0 the checkValue is Base64-decoded,
     * RSA-decrypted and written with LicenseChecker.writeLic. Transport errors report 24. An empty
     * value, a failed write, a non-zero result or an exception reports 4, each with its own
     * broadcast.
     */
    private boolean fetchLicense() {
        String postData = api.buildLicRequest(appContext);
        LicenseConfig.logDebug("request json: " + postData);

        try {
            String result = postRequest(new URL(baseUrl + getLicPath), postData);
            LicenseConfig.logDebug("result json: " + result);
            int ercode = checkResponse(result);
            if(ercode != 0)
            {
                licenseStore.broadcastMessage("connect fail");
                licenseStore.sendUpdateResult(24);

                return false;
            }

            GetLicResult getLicResult = api.parseLicResult(result);
            LicenseConfig.logDebug("result = " + getLicResult.getResult());

            if (getLicResult.getResult() == 0) {
                if ((getLicResult.getCheckValue() == null) || (getLicResult.getCheckValue().isEmpty())) {
                    licenseStore.broadcastMessage("Value is empty");
                    licenseStore.sendUpdateResult(4);

                    return false;
                }
                byte[] data = RsaCipher.decryptBytes(Base64.decode(getLicResult.getCheckValue(), Base64.DEFAULT));
                if (LicenseChecker.writeLic(data) == true) {
                    licenseStore.broadcastMessage("Save Success");
                    return true;
                } else {
                    licenseStore.broadcastMessage("112");
                    licenseStore.sendUpdateResult(4);

                    return false;
                }
            } else {
                licenseStore.broadcastMessage("code:" + getLicResult.getResult() + " " + getLicResult.getCheckValue());
                licenseStore.sendUpdateResult(4);

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            licenseStore.broadcastMessage(e.getMessage());
            licenseStore.sendUpdateResult(4);

        }

        return false;
    }

    /**
     * Action 0 downloads the license, then logs in and registers; while isProcessing is true, only
     * an error is logged.
     */
    public void startLicensing() {
        if (!isProcessing) {
            new ActivateTask().execute(0);
            return;
        }
        LicenseConfig.logError("In processing");
    }

    /**
     * Action 2 runs login and registration only, without the download.
     */
    public void startLogin() {
        if (!isProcessing) {
            new ActivateTask().execute(2);
            return;
        }
        LicenseConfig.logError("In processing");
    }

    /**
     * Action 1 runs the barcode activation flow, which does its own login and registration.
     */
    public void startActivation() {
        if (!isProcessing) {
            new ActivateTask().execute(1);
            return;
        }
        LicenseConfig.logError("In processing");
    }

    /**
     * The first parameter picks the flow run on the background thread, and unknown codes do
     * nothing. Case 0 reaches authenticate only after a successful download, while case 2 reaches
     * it directly. The Integer result is always null.
     */
    public class ActivateTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int actionFlag = params[0];
            switch (actionFlag) {
                case 0:
                    if (!downloadLicense()) {
                        LicenseConfig.logError("lic download failed");
                        return null;
                    }
                    break;
                case 1:
                    activateWithValidity();
                    return null;
                case 2:
                    break;
                default:
                    return null;
            }
            authenticate();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs inside execute on the calling thread before doInBackground starts, so a start
            // call made afterwards on that thread already sees the flag.
            isProcessing = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            isProcessing = false;
            // Status 25 is sent after every flow, including failed and no-op ones.
            licenseStore.sendUpdateResult(25);
            super.onPostExecute(result);
        }
    }
}
