/*
 * Wraps a SmartPosJni handle in a single shared instance that searches for an IC card and updates
 * device firmware. searchCard starts a background thread that queries card status about every 10
 * ms through ICCard and reports the result to the listener. The three volatile flags let that
 * thread, later searchCard calls and cancelSearchCard coordinate. updateFirmware runs a fixed
 * native sequence: jump to boot, handshake, load type, load size, data in 1024-byte chunks, then a
 * check. Any nonzero code stops the sequence and is reported with the step name.
 */
package com.fentavel.sdk.exteranl;

import android.util.Log;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.ConnectTypeEnum;
import com.fentavel.sdk.Sys;
import com.fentavel.sdk.card.CardInfoEntity;
import com.fentavel.sdk.card.CardReaderTypeEnum;
import com.fentavel.sdk.listener.OnSearchCardListener;
import com.fentavel.sdk.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ExternalCardManager {
    private static ExternalCardManager cardManager;
    /**
     * Replaced on every getInstance call, so each later card or firmware call uses the handle
     * passed most recently.
     */
    private static SmartPosJni smartPOsJni;
    private ICCard iccCard;
    /**
     * Keeps the polling loop running; success, timeout or cancelSearchCard clears it.
     */
    private volatile boolean iscontinue = true;
    /**
     * True while a polling thread runs; a new searchCard call spins until it turns false.
     */
    private volatile boolean threadcontinue = false;
    /**
     * Cleared by cancelSearchCard. searchCard sets it true on entry and returns without starting a
     * thread if it is false after waiting.
     */
    private volatile boolean isthreadcontinue = true;

    private ExternalCardManager() {}

    public static ExternalCardManager getInstance(SmartPosJni smartPosJni) {
        // The handle is stored before the null check, so it is updated even when the instance
        // already exists.
        smartPOsJni = smartPosJni;
        if (cardManager == null) {
            synchronized (ExternalCardManager.class) {
                if (cardManager == null) {
                    cardManager = new ExternalCardManager();
                }
            }
        }
        return cardManager;
    }

    /**
     * 获取IC操作对象
     * @return ICCard
     */
    public ICCard getICCCard() {
        // Also rebinds the ICCard singleton to the current handle.
        return ICCard.getInstance(smartPOsJni);
    }


    public void cancelSearchCard() {
        // Clearing both flags ends a running loop on its next pass. A searchCard call still
        // waiting for an earlier thread then returns without starting a new one.
        iscontinue = false;
        isthreadcontinue = false;
        LogUtils.debug("关闭循环");
    }

    /**
     * 寻卡
     *
     * @param cardType 卡槽
     * @param timeout    单位{毫秒}
     * @param listener   回调
     */
    public void searchCard(final byte cardType, final int timeout, final OnSearchCardListener listener) {
        // Taken before waiting for an earlier thread, so that wait counts against the timeout.
        final Long starttime = System.currentTimeMillis();
        //获取IC操作对象
        iccCard = getICCCard();
        // Without this flag, ICCard reports -1203 (no card) without querying the device, so it
        // must be set before polling.
        iccCard.setCardType(true);
        isthreadcontinue = true;
        // Busy-waits on the caller's thread until a previous polling thread clears threadcontinue.
        do {
            if (!threadcontinue) break;
        } while (threadcontinue);

        if (!isthreadcontinue) return;
        // Set before the thread starts, so a concurrent searchCard call waits for this one.
        threadcontinue = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    iscontinue = true;
                    while (iscontinue && isthreadcontinue) {
                        try {
                            // With a timeout of 1000, the first pass that finds 1000 ms or more
                            // elapsed reports -1003 instead of checking status.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        long endTime = System.currentTimeMillis();
                        // A timeout of 0 means poll until a card is found or the search is
                        // cancelled. The pass that times out ends without a status check.
                        if (timeout != 0 && (endTime - starttime) >= timeout) {
                            iscontinue = false;
                            threadcontinue = false;
                            LogUtils.debug("寻卡超时");
                            listener.onError(-1003);
                            return;
                        }
                        CardInfoEntity cardInfoEntity = new CardInfoEntity();
                        // ICCard maps the slot through its convertSlot table before the native
                        // query.
                        int result = iccCard.getIcCardStatus(cardType);
                        //IC卡检测
                        switch (result) {
                            case 0://寻卡成功
                                LogUtils.debug("ic卡寻卡成功");
                                // Both flags are cleared before the callback, so the listener can
                                // start a new search without waiting.
                                iscontinue = false;
                                cardInfoEntity.setCardExistslot(CardReaderTypeEnum.IC_CARD);
                                cardInfoEntity.setCardSlot(cardType);
                                threadcontinue = false;
                                listener.onCardInfo(cardInfoEntity);
                                return;
                            case -1203://未寻到卡
                                // Reported on every pass without a card. Control falls through to
                                // the empty default, and polling continues; other codes are
                                // ignored.
                                listener.onNoCard(CardReaderTypeEnum.IC_CARD, true);
                            default:
                        }
                    }
                    // Cleared only once this loop has ended, so a later searchCard call, waiting
                    // above, starts no second polling thread beside this one.
                    threadcontinue = false;
                }
            }
        }).start();
    }

    /**
     *  ic卡下电
     * @param slot 多卡槽SLOT
     */
    public void closeICCard(byte slot) {
        // iccCard is assigned only in searchCard, so a search must have run first.
        iccCard.icCardPowerDown(slot);
    }

    public void updateFirmware(InputStream fileInputStream, Sys.UpdateListener updateListener) {
        int ret = smartPOsJni.sdkJumpBootT();
        if (ret != 0) {
            updateListener.onError(ret, "JumpBoot");
            return;
        }
        // Waits 200 ms after the boot jump on every connection type except Bluetooth.
        if (Sys.getConnectType() != ConnectTypeEnum.BLUETOOTH)
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        ret = smartPOsJni.DeviceShakeHandT();
        if (ret != 0) {
            updateListener.onError(ret, "ShakeHand");
            return;
        }
        ret = smartPOsJni.sdkLoadTypeT();
        if (ret != 0) {
            updateListener.onError(ret, "LoadType");
            return;
        }
        try {
            // available() is taken as the total file size; zero is reported as a missing file.
            int size = fileInputStream.available();
            LogUtils.d("Update firmware", "File size:  " + size);
            if (size == 0) {
                Log.e("Update firmware", "This file does not exist");
                updateListener.onError(-1, "File does not exist");
                return;
            }
            ret = smartPOsJni.sdkLoadSizeT(size);
            if (ret != 0) {
                updateListener.onError(ret, "LoadSize");
                return;
            }
            // If each read fills the buffer, a 2500-byte file is sent as 1024, 1024 and 452 bytes,
            // with progress 1024/2500, 2048/2500 and 2500/2500.
            byte[] data = new byte[1024];
            int allLen = 0;
            int len;
            while ((len = fileInputStream.read(data)) != -1) {
                ret = smartPOsJni.sdkLoadDataT(len, data);
                LogUtils.d("Update firmware", "send len:  " + len);
                if (ret != 0) {
                    updateListener.onError(ret, "LodaData");
                    return;
                }
                allLen += len;
                updateListener.onProgressChange(allLen, size);
            }
        } catch (IOException e) {
            updateListener.onError(-1, e.getMessage());
            e.printStackTrace();
            return;
        }finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs only after all data was sent without error; onSuccess follows only when it returns
        // 0.
        ret = smartPOsJni.sdkCheckDataT();
        if (ret != 0) {
            updateListener.onError(ret, "CheckData");
            return;
        }
        updateListener.onSuccess();
    }

    /**
     * If the file cannot be opened, this is logged and reported to the listener through onError.
     */
    public void updateFirmware(File file, Sys.UpdateListener updateListener) {
        InputStream fileInputStream = null;
        try {
            // The stream overload closes this stream once it reaches its try block.
            fileInputStream = new FileInputStream(file);
            updateFirmware(fileInputStream, updateListener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            updateListener.onError(-1, e.getMessage());
        }
    }
}
