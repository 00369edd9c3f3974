package com.fentavel.sdk.card;

import com.fentavel.base.SmartPosJni;

/**
 * Contact card interface ICcard
 */
public class ICCard {
    private static SmartPosJni smartPOsJni;
    private static ICCard icCard;
    /**
     * All three default to false, so every status query returns -1203 until CardReaderManager
     * enables the slot.
     */
    private boolean cardType = false;
    private boolean psim1CardType = false;
    private boolean psim2CardType = false;

    /**
     * For generation or access to instance
     *
     * @return return ICcard Instance
     */
    protected static ICCard getInstance(SmartPosJni smartPOsJni1) {
        // Static and replaced by each call, so every holder of the instance uses the latest JNI
        // object.
        smartPOsJni = smartPOsJni1;
        if (icCard == null) {
            synchronized (ICCard.class) {
                if (icCard == null) {
                    icCard = new ICCard();
                }
            }
        }
        return icCard;
    }

    private ICCard() {
    }

    /**
     * Down card reader power supply
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @return 0:Success,other failed
     */
    public int icCardPowerDown(CardSlotNoEnum cardSlotNoEnum) {
        return smartPOsJni.sdkIccPowerDown(cardSlotNoEnum.getType());
    }

    /**
     * ic card status
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @return 0:exist，other no card or Error
     */
    public int getIcCardStatus(CardSlotNoEnum cardSlotNoEnum) {
        //If the card is open
        if (cardType) {
            // The native status is queried only when the reader is enabled. Otherwise -1203 comes
            // back without touching the hardware, and callers read that as no card.
            return smartPOsJni.sdkIccGetStatus(cardSlotNoEnum.getType());
        } else
            return -1203;
    }

    /**
     * sam1 card status
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @return 0:exist，other no card or Error
     */
    public int getPsim1CardStatus(CardSlotNoEnum cardSlotNoEnum) {
        if (psim1CardType) {
            return smartPOsJni.sdkIccGetStatus(cardSlotNoEnum.getType());
        } else
            return -1203;
    }

    /**
     * sam2 card status
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @return 0:exist，other no card or Error
     */
    public int getPsim2CardStatus(CardSlotNoEnum cardSlotNoEnum) {
        if (psim2CardType) {
            return smartPOsJni.sdkIccGetStatus(cardSlotNoEnum.getType());
        } else
            return -1203;
    }

    /**
     * Cold reset card
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @param outData        Return data
     * @param outLen         Return data length
     * @return 0:Success,other Error
     */
    public int icCardReset(CardSlotNoEnum cardSlotNoEnum, byte[] outData, int[] outLen) {
        byte[] outDataT = new byte[300];
        int result = smartPOsJni.sdkIccReset(cardSlotNoEnum.getType(), outDataT, outLen);
        // Copies up to 300 bytes whatever the response length, limited to the size of outData.
        // outLen is filled by the native call.
        for (int i = 0; i < Math.min(outDataT.length, outData.length); i++) {
            outData[i] = outDataT[i];
        }
        return result;
    }


    /**
     * Cold reset card
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @return 0:Success,other Error
     */
    public int icCardReset(CardSlotNoEnum cardSlotNoEnum) {
        byte outData[] = new byte[300];
        int outLen[] = new int[10];
        return smartPOsJni.sdkIccReset(cardSlotNoEnum.getType(), outData, outLen);
    }

    /**
     * Extended cold reset card
     *
     * @param cardSlotNoEnum    Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @param voltage           card voltage
     * @param frequency         card clock frequency
     * @param outData           Return data
     * @param outLen            Return data length
     * @return 0:Success,other Error
     */
    public int icCardResetExt(CardSlotNoEnum cardSlotNoEnum, byte voltage, int frequency, byte[] outData, int[] outLen) {
        byte[] outDataT = new byte[300];
        int result = smartPOsJni.sdkIccResetExt(cardSlotNoEnum.getType(), voltage, frequency, outDataT, outLen);
        // Same rule as icCardReset: the copy is limited to the size of outData.
        for (int i = 0; i < Math.min(outDataT.length, outData.length); i++) {
            outData[i] = outDataT[i];
        }
        return result;
    }

    /**
     * Exchange data，support IC CARD,PSIM1，PSIM2
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @param sendAPDU       Input command data
     * @param outData        Return data
     * @param outLen         Data length
     * @return 0:Success,other Error
     */
    public int icExchangeAPDU(CardSlotNoEnum cardSlotNoEnum, byte[] sendAPDU, byte[] outData, int[] outLen) {
        byte[] outDataT = new byte[300];
        int result = smartPOsJni.sdkIccExchangeAPDU(cardSlotNoEnum.getType(), sendAPDU, sendAPDU.length, outDataT, outLen);

        // Copies at most outData.length bytes from the 300-byte buffer: a shorter outData gets a
        // truncated copy, and a longer one is filled only up to 300 bytes. A null sendAPDU throws
        // at sendAPDU.length.
        for (int i = 0; i < Math.min(outDataT.length, outData.length); i++) {
            outData[i] = outDataT[i];
        }
        return result;
    }


    /**
     * Exchange data，support IC CARD,PSIM1，PSIM2
     *
     * @param cardSlotNoEnum Card slot (SDK_ICC_USERCARD, SDK_ICC_SAM1 or SDK_ICC_SAM2)
     * @param sendAPDU       Input command data
     * @return Exchange data, null on failure
     */
    public byte[] icExchangeAPDU(CardSlotNoEnum cardSlotNoEnum, byte[] sendAPDU) {
        byte outData[] = new byte[300];
        byte[] returnData = null;
        int[] outLen = new int[10];
        int sdkResult = smartPOsJni.sdkIccExchangeAPDU(cardSlotNoEnum.getType(), sendAPDU, sendAPDU.length, outData, outLen);
        if (sdkResult == 0) {
            // On success the result is trimmed to outLen[0] bytes: outLen[0] = 12 gives a 12-byte
            // array. Any non-zero native result returns null.
            returnData = new byte[outLen[0]];
            System.arraycopy(outData, 0, returnData, 0, outLen[0]);
            return returnData;
        } else return null;
    }

    public void setCardType(boolean cardType) {
        this.cardType = cardType;
    }

    public void setPsim1CardType(boolean psim1CardType) {
        this.psim1CardType = psim1CardType;
    }

    public void setPsim2CardType(boolean psim2CardType) {
        this.psim2CardType = psim2CardType;
    }
}
