/*
 * Wraps the native magnetic-stripe calls behind one shared instance. magCardOpen powers the module
 * on, and IsMagBrush reports swipe status only after setCardType(true). getMagReadData reads all
 * three tracks and then parses the card number and expiry date through getMagCardParseInfo, while
 * getMagTrackData returns the raw tracks only. The native handle is static and replaced on every
 * getInstance call, so the single instance always uses the handle passed most recently.
 */
package com.fentavel.sdk.card;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.util.StringUtils;

/**
 * MagCard Magnetic module
 */
public class MagCard {
    private static SmartPosJni smartPOsJni;
    private static MagCard magCard;
    /**
     * Starts false, so IsMagBrush returns -1103 without touching the hardware until
     * setCardType(true) is called.
     */
    private boolean cardType = false;

    private MagCard() {

    }

    protected static MagCard getInstance(SmartPosJni smartPOsJni) {
        // This assignment runs before the null check, so a later call with a different handle
        // changes the one the existing instance uses.
        MagCard.smartPOsJni = smartPOsJni;
        if (magCard == null) {
            synchronized (MagCard.class) {
                if (magCard == null) {
                    magCard = new MagCard();
                }

            }
        }
        return magCard;
    }


    /**
     * Mag power on
     */
    public int magCardOpen() {
        int value = smartPOsJni.sdkMagOpen();
        // If the first open fails, the module is closed and opened once more, and the second
        // result is returned whether or not it is 0.
        if (value != 0) {
            smartPOsJni.sdkMagClose();
            value = smartPOsJni.sdkMagOpen();
        }

        return value;
    }


    /**
     * To close the MAG module
     */
    public void magCardClose() {
        smartPOsJni.sdkMagClose();
    }

    /**
     * Magnetic card status
     */
    public int IsMagBrush() {
        if (cardType) {
            return smartPOsJni.sdkMagIfBrush();
        } else {
            // While detection is disabled this code comes straight from Java, so callers cannot
            // tell it apart from a native result by its source.
            return -1103;
        }

    }


    /**
     * To clear the magnetic card information
     */
    public int magClearData() {
        return smartPOsJni.sdkMagClearData();
    }

    /**
     * Enables or disables swipe detection; when disabled IsMagBrush returns -1103
     */

    public void setCardType(boolean type) {
        this.cardType = type;
    }


    /**
     * Reads the tracks and parses card number and expiry date
     */
    public CardInfoEntity getMagReadData() {
        byte[] oneTrackData = new byte[300];
        byte[] twoTrackData = new byte[300];
        byte[] threeTrackData = new byte[300];
        byte[] oneTrackStatus = new byte[10];
        byte[] twoTrackStatus = new byte[10];
        byte[] threeTrackStatus = new byte[10];
        byte[] expiryDateData = new byte[5];
        byte[] cardNoData = new byte[20];


        // The native call fills the six buffers in place; readState 0 means the tracks were read,
        // and any other value becomes the result code with no fields set.
        int readState = smartPOsJni.sdkMagReadData(oneTrackStatus,
                oneTrackData, twoTrackStatus, twoTrackData, threeTrackStatus,
                threeTrackData);
        CardInfoEntity infoEntity = new CardInfoEntity();
        if (readState == 0) {
            // Parsing runs only after a successful read, and a nonzero parse code is stored with
            // the card number, tracks and expiry left unset, so callers must check resultcode
            // before using the fields.
            int resultCode = getMagCardParseInfo(oneTrackData, twoTrackData, threeTrackData, expiryDateData, cardNoData);
            if (resultCode == 0) {
                // The 20-byte and 5-byte buffers passed to the parser match the sizes it copies
                // into them.
                infoEntity.setCardNo(StringUtils.byteToString(cardNoData));
                infoEntity.setTk1(StringUtils.byteToString(oneTrackData));
                infoEntity.setTk2(StringUtils.byteToString(twoTrackData));
                infoEntity.setTk3(StringUtils.byteToString(threeTrackData));
                infoEntity.setExpiredDate(StringUtils.byteToString(expiryDateData));
                infoEntity.setResultcode(resultCode);
            } else {
                infoEntity.setResultcode(resultCode);
            }
        } else {
            infoEntity.setResultcode(readState);
            return infoEntity;
        }

        return infoEntity;
    }

    /**
     * Only reads the data of the magnetic card, no parsing
     */
    public CardInfoEntity getMagTrackData() {
        //track1
        byte[] oneTrackData = new byte[300];
        //track2
        byte[] twoTrackData = new byte[300];
        //track3
        byte[] threeTrackData = new byte[300];
        //track1 status
        byte[] oneTrackStatus = new byte[10];
        //track2 status
        byte[] twoTrackStatus = new byte[10];
        //track3 status
        byte[] threeTrackStatus = new byte[10];

        int readState = smartPOsJni.sdkMagReadData(oneTrackStatus,
                oneTrackData, twoTrackStatus, twoTrackData, threeTrackStatus,
                threeTrackData);
        CardInfoEntity infoEntity = new CardInfoEntity();
        // Success here fills the three tracks only, so the card number and expiry date stay unset,
        // unlike in getMagReadData.
        if (readState == 0) {
            //actual track1
            infoEntity.setTk1(StringUtils.byteToString(oneTrackData));
            //actual track2
            infoEntity.setTk2(StringUtils.byteToString(twoTrackData));
            //actual track3
            infoEntity.setTk3(StringUtils.byteToString(threeTrackData));
            //return code
            infoEntity.setResultcode(readState);
        } else {
            infoEntity.setResultcode(readState);
            return infoEntity;
        }

        return infoEntity;
    }


    /**
     * Parsing the data of the magnetic card
     */
    public int getMagCardParseInfo(byte[] oneTrackData, byte[] twoTrackData,
                                   byte[] threeTrackData, byte[] expiryDateData, byte[] cardNoData) {
        // The caller's arrays receive all 20 and 5 bytes, so cardNoData must hold at least 20
        // bytes and expiryDateData at least 5. Shorter arrays throw ArrayIndexOutOfBoundsException.
        byte[] cardNoBuffer = new byte[20];
        byte[] expiryDateBuffer = new byte[5];

        // The native layer writes into private buffers of fixed size, which are then copied out.
        int code = smartPOsJni.sdkMagParseData(oneTrackData, twoTrackData,
                threeTrackData, cardNoBuffer, expiryDateBuffer);
        // Both copies run whatever the parse code is, so the caller's arrays are overwritten even
        // when parsing fails.
        for (int i = 0; i < cardNoBuffer.length; i++) {
            cardNoData[i] = cardNoBuffer[i];
        }
        for (int i = 0; i < expiryDateBuffer.length; i++) {
            expiryDateData[i] = expiryDateBuffer[i];
        }


        return code;
    }


}
