package com.fentavel.sdk.exteranl;

import com.fentavel.base.SmartPosJni;

/**
 * Shared wrapper over the native IC card calls. Every method maps the caller's slot through
 * convertSlot before passing it on.
 */
public class ICCard {
    private static ICCard icCard;
    private static SmartPosJni smartPOsJni;

    private ICCard(){

    }

    protected static ICCard getInstance(SmartPosJni smartPosJni) {
        // This is replaced on every getInstance call, so the shared instance always uses the
        // latest SmartPosJni.
        smartPOsJni=smartPosJni;
        if (icCard == null) {
            synchronized (ICCard.class) {
                if (icCard == null) {
                    icCard = new ICCard();
                }
            }
        }
        return icCard;
    }

    /**
     * Starts as false. Until setCardType(true) is called, getIcCardStatus always returns -1203.
     */
    private boolean cardType=false;
    public void setCardType(boolean cardType) {
        this.cardType = cardType;
    }
    /**
     * 获取IC卡状态
     *
     * @param cardslot 多卡槽SLOT如果不是多卡槽请机器返回的为准
     * @return ret：0，有卡；-1203：无卡
     */
    public int getIcCardStatus(byte cardslot) {
        if(cardType){
            byte slot= (byte) convertSlot(cardslot);
            return smartPOsJni.sdkIccGetStatusT(slot);
        }
        else {
            return -1203;
        }

    }

    /**
     * IC复位
     *
     * @param cardSlot      多卡槽SLOT如果不是多卡槽请机器返回的为准
     * @param atr           卡复位信息
     * @param atrstruct     卡信息结构长度
     * @return main_ret
     */
    public int icCardReset(byte cardSlot, byte[] atr, int[] atrstruct) {
        // The native reset fills a 300-byte buffer, which is copied into atr up to atr's length.
        byte[] atrBuffer = new byte[300];
        byte slot= (byte) convertSlot(cardSlot);
        int ret = smartPOsJni.sdkIccResetT(slot, atrBuffer, atrstruct);
        for (int i = 0; i < Math.min(atrBuffer.length, atr.length); i++) {
            atr[i] = atrBuffer[i];
        }
        return ret;
    }

    /**
     * IC复位
     *
     * @param cardSlot      多卡槽SLOT如果不是多卡槽请机器返回的为准
     * @return main_ret
     */
    public int icCardReset(byte cardSlot) {
        byte slot= (byte) convertSlot(cardSlot);
        byte[] atr = new byte[300];
        int[] atrStruct = new int[10];
        return smartPOsJni.sdkIccResetT(slot, atr, atrStruct);
    }

    /**
     * IC复位
     *
     * @param cardslot      多卡槽SLOT如果不是多卡槽请机器返回的为准
     * @param reset         复位方式
     * @param voltage       卡电压
     * @param atr           卡复位信息
     * @param atrstruct     卡信息结构长度
     * @return main_ret
     */
    public int icCardResetExt(byte cardslot,byte reset,int voltage,byte[] atr,int[] atrstruct) {
        byte slot= (byte) convertSlot(cardslot);
        // Same rule as the reset above: the copy is limited to atr's length.
        byte[] atrBuffer = new byte[300];
        int ret = smartPOsJni.sdkIccResetExtT(slot,reset,voltage,atrBuffer, atrstruct);
        for (int i = 0; i < Math.min(atrBuffer.length, atr.length); i++) {
            atr[i] = atrBuffer[i];
        }
        return ret;
    }

    /**
     * 处理APDU
     *
     * @param cardSlot      多卡槽SLOT如果不是多卡槽请机器返回的为准
     * @param send          APDU命令
     * @param recv          APDU命令结果
     * @param recvstruct    命令结果长度
     * @return main_ret
     */
    public int icExchangeAPDU(byte cardSlot,byte[] send,byte[] recv,int[] recvstruct) {
        byte slot= (byte) convertSlot(cardSlot);
        byte[] response = new byte[300];
        int ret = smartPOsJni.sdkIccExchangeAPDUT(slot,send,send.length,response, recvstruct);
        // At most recv.length bytes are copied from the 300-byte buffer.
        // The response length is in recvstruct[0], as the overload below reads it.
        for (int i = 0; i < Math.min(response.length, recv.length); i++) {
            recv[i] = response[i];
        }
        return ret;
    }

    /**
     * 处理APDU
     *
     * @param cardSlot      多卡槽SLOT如果不是多卡槽请机器返回的为准
     * @param send          APDU命令
     * @return bytes 失败时返回null
     */
    public byte[] icExchangeAPDU(byte cardSlot,byte[] send) {
        byte slot= (byte) convertSlot(cardSlot);
        byte[] response = new byte[300];
        int[] recvStruct = new int[10];
        int ret = smartPOsJni.sdkIccExchangeAPDUT(slot,send,send.length,response, recvStruct);
        // On success, recvStruct[0] holds the response length and the result is cut to it. For
        // example, recvStruct[0] = 2 gives a 2-byte array. Any nonzero ret gives null.
        if (ret == 0) {
            byte[] data = new byte[recvStruct[0]];
            System.arraycopy(response, 0, data, 0, recvStruct[0]);
            return data;
        }
            return null;
    }

    /**
     * 断开连接 IC卡
     *
     * @param cardSlot      多卡槽SLOT如果不是多卡槽请机器返回的为准
     * @return main_ret
     */
    public int icCardPowerDown(byte cardSlot) {
        byte slot= (byte) convertSlot(cardSlot);
        return smartPOsJni.sdkIccPowerDownT(slot);
    }

    /**
     * 将卡槽号映射为底层接口使用的卡槽号，超出0~15的值先折算到该范围
     */
    private int convertSlot(int slot) {
        switch (slot) {
            case 0:
                slot=12;
                break;
            case 1:
                slot=11;
                break;
            case 2:
                slot=13;
                break;
            case 3:
                slot=10;
                break;
            case 4:
                slot=14;
                break;
            case 5:
                slot=9;
                break;
            case 6:
                slot=15;
                break;
            case 7:
                slot=8;
                break;
            case 8:
                slot=3;
                break;
            case 9:
                slot=7;
                break;
            case 10:
                slot=2;
                break;
            case 11:
                slot=6;
                break;
            case 12:
                slot=1;
                break;
            case 13:
                slot=5;
                break;
            case 14:
                slot=0;
                break;
            case 15:
                slot=4;
                break;

            default:
                while (slot >= 16) {
                    slot -= 16;
                }
                while (slot < 0) {
                    slot += 16;
                }
                break;
        }
        return slot;
    }

}
