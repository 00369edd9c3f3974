package com.fentavel.sdk.card;

import com.fentavel.base.SmartPosJni;

/**
 * RfCard Rf card module
 */
public class RfCard {
    private static SmartPosJni smartPOsJni;

    private static RfCard rfCard;
    private boolean cardType = false;

    private RfCard() {

    }

    /**
     * The JNI handle is replaced on every call, even when the instance already exists.
     */
    protected static RfCard getInstance(SmartPosJni smartPOsJni) {
        RfCard.smartPOsJni = smartPOsJni;
        if (rfCard == null) {
            synchronized (RfCard.class) {
                if (rfCard == null) {
                    rfCard = new RfCard();
                }
            }
        }
        return rfCard;
    }


    /**
     * Enables or disables card search; when disabled rfSearchCard returns -1303
     */

    public void setCardType(boolean type) {
        this.cardType = type;
    }


    /**
     * Power on the Rf module
     *
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int rfCardPowerOn() {
        return smartPOsJni.sdkRfPowerOn();
    }

    public int rfCardPowerDown() {
        return smartPOsJni.sdkRfPowerDown();
    }

    /**
     * Card operation
     *
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int rfCardMoveCard() {
        return smartPOsJni.sdkRfMoveCard();
    }


    /**
     * @param inputApdu  ApduDATA
     * @param outputApdu ApduRET
     * @param outlen     ApduRETlength
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int rfExchangeAPDU(byte[] inputApdu, byte[] outputApdu, int[] outlen) {
        // The 300 staged bytes are copied whatever outlen reports, up to outputApdu's length.
        byte[] responseBuffer = new byte[300];
        int ilen = inputApdu.length;
        int status = smartPOsJni.sdkRfExchangeAPDU(inputApdu, ilen, responseBuffer, outlen);
        for (int i = 0; i < Math.min(responseBuffer.length, outputApdu.length); i++) {
            outputApdu[i] = responseBuffer[i];
        }
        return status;
    }


    /**
     * Returns only the outlen[0] bytes reported by the native call, or null on any non-zero
     * status.
     */
    public byte[] rfExchangeAPDU(byte[] inputApdu) {
        byte[] responseBuffer = new byte[300];
        int ilen = inputApdu.length;
        int[] outlen = new int[10];
        int status = smartPOsJni.sdkRfExchangeAPDU(inputApdu, ilen, responseBuffer, outlen);
        if (status == 0) {
            byte[] response = new byte[outlen[0]];
            System.arraycopy(responseBuffer, 0, response, 0, outlen[0]);
            return response;
        }
        return null;
    }


    /**
     * Search card
     *
     * @param funcFlag     function_identifiers
     * @param cardType     card_type_identifier
     * @param cardUid      uid
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int rfSearchCard(byte funcFlag, byte[] cardType, byte[] cardUid) {
        // Until setCardType(true) is called, -1303 is returned without searching.
        if (this.cardType) {
            // UID length, SAK and ATQ go into local buffers and are discarded; only cardType and
            // cardUid reach the caller.
            byte[] cardUidLen = new byte[1];
            byte[] cardSak = new byte[1];
            byte[] cardATQ = new byte[300];
            return smartPOsJni.sdkRfSearchCard(funcFlag, cardType, cardUidLen,
                    cardUid, cardSak, cardATQ);
        } else {
            return -1303;
        }
    }


    /**
     * @param blockAddr ucBlockAddr
     * @param authMode  ucAuthMode
     * @param sKey      pucKeyValue
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int m1VerifyKey(byte blockAddr, byte authMode, byte[] sKey) {
        // The key length is passed as a signed byte, so a key of 128 bytes or more becomes
        // negative or wraps, for example 256 becomes 0.
        return smartPOsJni.sdkMifVerifyKey(blockAddr, authMode, sKey, (byte) sKey.length);
    }

    /**
     * @param block  data block
     * @param output data returns
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int m1ReadBlock(byte block, byte[] output) {
        // A block is read as 16 bytes and copied in full, so output must hold at least 16 bytes.
        byte[] o = new byte[16];
        int status = smartPOsJni.sdkMifReadBlock(block, o);
        for (int i = 0; i < o.length; i++) {
            output[i] = o[i];
        }
        return status;
    }

    /**
     * @param block  data block
     * @param input  data
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int m1WirteBlock(byte block, byte[] input) {
        return smartPOsJni.sdkMifWriteBlock(block, input);
    }

    /**
     * Activate card
     *
     * @param atr    atr
     * @param atrLen atrLength
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int rfReset(byte[] atr, int[] atrLen) {
        // The lengths of atr and atrLen set the native buffer sizes, and both buffers are copied
        // back in full.
        int len = atr.length;
        int[] buffer = new int[atrLen.length];

        byte[] rbuf = new byte[len];
        int status = smartPOsJni.sdkRfCpuReset(buffer, rbuf);
        for (int i = 0; i < buffer.length; i++) {
            atrLen[i] = buffer[i];
        }
        for (int i = 0; i < rbuf.length; i++) {
            atr[i] = rbuf[i];
        }
        return status;
    }

    public int rfReset() {
        // Activates the card with fixed-size scratch buffers, discarding the ATR and its length.
        return smartPOsJni.sdkRfCpuReset(new int[10], new byte[300]);
    }


    /**
     * Search the card type
     *
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int getRfCardType(byte[] output) {
        // All 10 bytes are copied, so output must hold at least 10.
        byte[] o = new byte[10];
        int status = smartPOsJni.sdkCardType(o);
        for (int i = 0; i < o.length; i++) {
            output[i] = o[i];
        }
        return status;
    }


    public int getIDCardUid(byte[] output) {
        // All 10 bytes are copied, so output must hold at least 10.
        byte[] o = new byte[10];
        int status = smartPOsJni.sdkIDCardUid(o);
        for (int i = 0; i < o.length; i++) {
            output[i] = o[i];
        }
        return status;
    }


    /**
     * @param data Perso data
     * @return:0 Operation successful
     * Non 0 Operation failed
     */

    public int mFPlusWritePerso(byte[] data) {
        return smartPOsJni.sdkMfPlusWritePerso(data);
    }

    public int mFPlusCommitPerso() {
        return smartPOsJni.sdkMfPlusCommitPerso();
    }






    /**
     * @param level    ucLevel
     * @param data     pLevelKey
     * @return:0 Operation successful
     * Non 0 Operation failed
     */

    public int mFPlusCommitPerso(byte level, byte[] data) {
        // This overload shares its name with the no-argument commit, but it calls
        // sdkMfPlusSwitchLevel.
        return smartPOsJni.sdkMfPlusSwitchLevel(level, data);
    }



    /**
     * @param data     pKeyOffset
     * @param random   pucRndA
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int mFPlusFirstAuthen(byte[] data, byte[] random) {
        return smartPOsJni.sdkMfPlusFirstAuthen(data, random);
    }



    /**
     * @param data        address
     * @param blockCount  block count
     * @param output      Read result
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int mFPlusL3Read(byte[] data, byte blockCount, byte[] output) {
        // The buffer is blockCount * 16 bytes, so blockCount = 4 gives 64 and output must be at
        // least that long. A negative blockCount throws NegativeArraySizeException.
        byte[] o = new byte[blockCount * 16];
        int status = smartPOsJni.sdkMfPlusL3Read(data, blockCount, o);
        for (int j = 0; j < o.length; j++) {
            output[j] = o[j];
        }
        return status;
    }

    /**
     * @param address  block address
     * @param blockCount block counts
     * @param input    Write data
     * @return:0 Operation successful
     * Non 0 Operation failed
     */
    public int mFPlusL3Write(byte[] address, byte blockCount, byte[] input) {
        return smartPOsJni.sdkMfPlusL3Write(address, blockCount, input);
    }

    public int mFSetFelicaTime(int i) {
        return smartPOsJni.sdkMifSetFelicaTime(i);
    }

}
