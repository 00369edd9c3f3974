/*
 * Singleton wrapper that forwards decoding and option calls to BarcodeDecoder. getInstance builds
 * it once from the first context and returns that instance afterwards. The getters and
 * decodeBundle guard against a null core, returning "NODECODER", false or null, while the option
 * setters call core directly.
 */
package com.symefen.codelib.decoder;

import android.content.Context;
import android.os.Bundle;

import com.symefen.codelib.alert.LicenseConfig;

@SuppressWarnings("unused")
public class DecoderManager {
    private static DecoderManager instance;
    BarcodeDecoder core;

    DecoderManager(Context context){
        core = BarcodeDecoder.getInstance(context);
        LicenseConfig.logError("DecoderManager version " + core.getVersion());
    }

    public static DecoderManager getInstance(Context context){
        if(instance == null){
            instance = new DecoderManager(context);
        }
        return instance;
    }

    public String getDecoderName(){
        if(core != null) {
            return core.getDecoderName();
        }
        return "NODECODER";
    }

    /**
     * Returns the core's getCodeType() value, not getVersion().
     */
    public String getDecoderVersion(){
        if(core != null) {
            return core.getCodeType();
        }
        return "NODECODER";
    }
    public boolean decodeBundle(Bundle bundle){
        if(core != null){
            return core.decode(bundle);
        }
        return false;
    }

    public byte[] getCodeData(){
        if(core != null){
            return core.getRawData();
        }
        return null;
    }

    public void setPrimaryOption(boolean enableOption){
        core.setOption45(enableOption);
    }
    public void setSecondaryOption(boolean enableOption){
        core.setOption46(enableOption);
    }
    public void setTertiaryOption(boolean enableOption){
        core.setOption47(enableOption);
    }

    /**
     * Quaternary maps to setOption49 and quinary to setOption48, out of numeric order, and
     * septenary switches continuous mode.
     */
    public void setQuaternaryOption(boolean enableOption){
        core.setOption49(enableOption);
    }
    public void setQuinaryOption(boolean enableOption){
        core.setOption48(enableOption);
    }
    public void setSenaryOption(boolean enableOption){
        core.setOption50(enableOption);
    }
    public void setSeptenaryOption(boolean enableOption){
        core.setContinuousMode(enableOption);
    }
}
