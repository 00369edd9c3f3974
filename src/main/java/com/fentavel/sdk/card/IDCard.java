package com.fentavel.sdk.card;

import com.ivsign.android.IDCReader.IDUtil;
import com.ivsign.android.IDCReader.UserIDCardInfo;
import com.fentavel.base.SmartPosJni;

/**
 * IDCard IC card module,IDCard apply to Second generation ID cards
 */
public class IDCard {
    private static SmartPosJni smartPOsJni;
    private static volatile IDCard idCard;

    private IDCard() {

    }

    /**
     * The JNI handle is stored only when the instance is first created; later calls with another
     * handle keep using the first one.
     */
    protected static IDCard getInstance(SmartPosJni smartPOsJni) {
        if (idCard == null) {
            synchronized (MagCard.class) {
                if (idCard == null) {
                    IDCard.smartPOsJni = smartPOsJni;
                    idCard = new IDCard();
                }
            }
        }
        return idCard;
    }

    /**
     * Power on
     */
    public int powerOn() {
        return smartPOsJni.sdkIDCardPowerOn();
    }

    /**
     * Power off
     */
    public int powerOff() {
        return smartPOsJni.sdkIDCardPowerOff();
    }

    /**
     * Stand by
     */
    public int halt() {
        return smartPOsJni.sdkIDCardHalt();
    }

    /**
     * Reset ,output ATR
     */
    public int reset() {
        // The ATR written into this local buffer is discarded; only the status code reaches the
        // caller.
        byte[] atr = new byte[50];
        return smartPOsJni.sdkIDCardReset(atr);
    }

    /**
     * Get ID card content
     *
     * @param output output buffer(>=1295 bytes)
     * @return 0 on success
     */
    public int readData(byte[] output) {
        return smartPOsJni.sdkIDCardReadData(output);
    }

    /**
     * Get IDCardInfo without photo path
     *
     * @return IDCardInfo
     */
    public UserIDCardInfo getIDInfo() {
        return getIDInfo(null);
    }


    /**
     * Get IDCardInfo with photo path
     *
     * @param photoPath photo path
     * @return IDCardInfo
     */
    public UserIDCardInfo getIDInfo(String photoPath) {
        // 1295 bytes is the minimum output size documented on readData.
        byte[] idData = new byte[1295];
        int ret = readData(idData);
        // Any non-zero status becomes null, so the caller never sees the error code.
        if (ret == 0) {
            return IDUtil.getUserInfo(idData, photoPath);
        }
        return null;
    }

}
