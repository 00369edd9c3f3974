/*
 * Keeps the enabled barcode formats as a 51-slot byte array of 0/1 flags indexed by CodeID values.
 * The flags are saved in the SharedPreferences file "database" under the key "codeformat", as
 * enabled indices joined by slashes, written by encodeFormats and read back by decodeFormats. The
 * constructor loads the flags, and every setter rewrites the saved string through saveFormats,
 * using the context stored by the constructor. getInstance creates one shared instance from the
 * first context.
 */
package com.symefen.codelib.decoder;

import android.content.Context;
import android.content.SharedPreferences;

import com.symefen.codelib.alert.LicenseConfig;

@SuppressWarnings("unused")
public class FormatManager {
    private byte[] formatFlags;
    private static FormatManager instance;
    private static Context appContext;

    public static FormatManager getInstance(Context context){
        if(instance == null){
            instance = new FormatManager(context);
        }
        return instance;
    }

    FormatManager(Context context) {
        setContext(context);
        loadFormats(context);
    }

    /**
     * Example: flags set at 0 and 17 encode to "0/17/", and all-zero flags encode to the empty
     * string.
     */
    private String encodeFormats(byte[] formats){
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < formats.length; i++) {
            if (formats[i] == 1) {
                str.append(i);
                str.append("/");
            }
        }

        return str.toString();
    }

    private void setContext(Context context){
        appContext = context;
    }

    private byte[] decodeFormats(String formats){
        // split drops trailing empty tokens. The empty-token check covers a leading slash or
        // doubled slashes, and an empty input leaves all flags at 0.
        String[] formatList = formats.split("/");
        byte[] flags = new byte[51];
        if (formatList != null) {
            for (int i = 0; i < formatList.length; i++) {

                if (formatList[i].equals("")) {
                    continue;
                }
                // A non-numeric token throws NumberFormatException, and an index outside 0–50
                // throws ArrayIndexOutOfBoundsException; neither is caught here.
                flags[Integer.valueOf(formatList[i]).intValue()] = 1;
            }
        }

        return flags;
    }

    private void loadFormats(Context context){
        // Only ids 0–19 are enabled when nothing is stored. A saved empty string is returned as it
        // is, so a fully disabled set stays disabled after a reload.
        String defaultFormats = "0/1/2/3/4/5/6/7/8/9/10/11/12/13/14/15/16/17/18/19";
        try {
            SharedPreferences mySharedPreferences = context.getSharedPreferences("database",
                    Context.MODE_MULTI_PROCESS);
            String formats = mySharedPreferences.getString("codeformat", defaultFormats);
            formatFlags = decodeFormats(formats);
            LicenseConfig.logDebug("init format to " + formats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveFormats(Context context){
        try {
            String formatStr = encodeFormats(formatFlags);
            LicenseConfig.logDebug("update format to " + formatStr);
            SharedPreferences mySharedPreferences = context.getSharedPreferences("database",
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("codeformat", formatStr);
            // commit writes synchronously before returning, and its success flag is not checked.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set user-defined format
    public void setFormats(String formatStr){
        formatFlags = decodeFormats(formatStr);
        saveFormats(appContext);
    }

    // Add a format to the existing
    public boolean enableFormat(int fmt){
        // Only the upper bound is checked, so a negative fmt throws; callers must reject it first,
        // as CodeUtils does.
        if (fmt < 51 ) {
            formatFlags[fmt] = 1;
        } else {
            LicenseConfig.logDebug("Out of limit");
            return false;
        }

        saveFormats(appContext);
        return true;
    }
    // Disable the format in the current
    public boolean disableFormat(int fmt){
        if (fmt < 51 ) {
            formatFlags[fmt] = 0;
        } else {
            LicenseConfig.logError("Out of limit");
            return false;
        }
        saveFormats(appContext);
        return true;
    }

    // Set or cancel all formats
    public boolean setAllFormats(boolean enable){
        try {
            byte flagValue = 0;
            if (enable) {
                flagValue = 1;
            }

            for (int f = 0; f < 51; f++) {
                formatFlags[f] = flagValue;
            }
            saveFormats(appContext);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Turn on all formats
    public boolean setDefaultFormats(){
        try {
            // Enables all 51 slots, a wider set than the 0–19 used when nothing is stored.
            for (int f = 0; f < 51; f++) {
                formatFlags[f] = 1;
            }
            saveFormats(appContext);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Get the currently opened format
    public byte[] getFormats(){
        // Returns the internal array itself, and callers' edits to it are not saved.
        return formatFlags;
    }
}
