/*
 * Runs card searches on a background executor. Each search enables the requested readers, then
 * polls the RF, IC, magnetic and two PSIM slots about every 100 ms. Polling stops when one slot
 * reports a card, the timeout passes, an RF error ends it, or cancelSearchCard clears the shared
 * volatile flags. Results reach the caller's listener from the executor task, not as return
 * values. searchCardAndRecv also opens an external port before polling, reads it on every pass and
 * closes it when polling ends.
 */
package com.fentavel.sdk.card;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.ConnectTypeEnum;
import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.Sys;
import com.fentavel.sdk.listener.OnSearchAndRecvListener;
import com.fentavel.sdk.listener.OnSearchCardListener;
import com.fentavel.sdk.util.LogUtils;

import java.util.concurrent.ExecutorService;

/**
 * Manage the all kinds of card.
 */
public class CardReaderManager {
    /**
     * Single shared instance, created on the first getInstance call and returned by every later
     * call.
     */
    private static CardReaderManager cardReaderManager;
    /**
     * Native handle passed to every get*Card method. It is static and replaced on each getInstance
     * call, so the most recent argument applies to every holder of the manager.
     */
    private static SmartPosJni smartPOsJni;
    /**
     * Reader singletons stored by each search task; closeCard tolerates them being null until a
     * search has run.
     */
    ICCard icCard;
    RfCard rfCard;
    MagCard magCard;
    /**
     * Set true when a polling loop starts and false when that loop ends by result, timeout, error
     * or cancel.
     */
    volatile boolean iscontinue = true;
    /**
     * Checked by the wait loop at the top of each search; this class only ever writes false to it.
     */
    volatile boolean threadcontinue = false;
    /**
     * Cleared by cancelSearchCard and set true when a search task starts; a task that finds it
     * false skips or leaves polling.
     */
    volatile boolean isthreadcontinue = true;
    /**
     * Taken from DriverManager when the singleton is built. Every search runs as a task on it, so
     * the public search methods return before any card is found.
     */
    private final ExecutorService singleThreadExecutor = DriverManager.getInstance().getSingleThreadExecutor();

    private CardReaderManager() {
    }

    /**
     * For generation or acquisition of instances
     *
     * @return return manager object
     */
    public static CardReaderManager getInstance(SmartPosJni smartPOsJni1) {
        // Overwritten even when the instance already exists, so the new handle is used by later
        // get*Card calls.
        smartPOsJni = smartPOsJni1;
        if (cardReaderManager == null) {
            synchronized (CardReaderManager.class) {
                if (cardReaderManager == null) {
                    cardReaderManager = new CardReaderManager();
                }
            }
        }
        return cardReaderManager;
    }




    /**
     * Cancel looking for the card
     */
    public void cancelSearchCard() {
        // Only flips the flags. The running loop sees them at its next condition check, so a pass
        // already under way finishes and may still deliver a result.
        iscontinue = false;
        isthreadcontinue = false;
    }

    /**
     * Callbacks are onCardInfo once for a found card, or onError(-1003) on timeout, or
     * onError(-1304) for that RF result. onNoCard fires on any pass that sees RF result -1303 or
     * IC status -1203. A cancel before polling starts ends the task with no callback.
     */
    public void searchCard(final CardReaderTypeEnum searchCardType, final int timeout, final byte rfCardType, final OnSearchCardListener listener) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Taken before reader setup, so setup time counts against the timeout.
                Long startTime = System.currentTimeMillis();
                icCard = getICCard();
                rfCard = getRFCard();
                magCard = getMAGCard();
                // Must follow the three assignments above, since it calls into all three readers.
                setAllCardType(searchCardType);//Set card reader to be open
                // Reset here so a cancel from an earlier search does not abort this one. A cancel
                // after this point stops the search at the check below or at the polling loop
                // condition, before the first poll.
                isthreadcontinue = true;
                // Spins while threadcontinue is true and falls through at once while it holds its
                // initial false.
                while (threadcontinue == true) {
                    if (threadcontinue == true) {

                    } else break;
                }
                //Interrupted
                if (isthreadcontinue != true)
                    return;
                // In any mode with a magnetic reader the buffer is cleared first. closeCard then
                // shuts every reader, the magnetic one included, so magCardOpen must come after it
                // to leave the stripe reader open.
                if (searchCardType == CardReaderTypeEnum.MAG_CARD ||
                        searchCardType == CardReaderTypeEnum.MAG_IC_CARD ||
                        searchCardType == CardReaderTypeEnum.MAG_RF_CARD ||
                        searchCardType == CardReaderTypeEnum.MAG_IC_RF_CARD) {
                    magCard.magClearData();
                    LogUtils.debug("清除磁卡缓存");
                    closeCard();
                    magCard.magCardOpen();
                    LogUtils.debug("打开磁条卡");
                } else {
                    // Non-magnetic modes only power readers down. IC and PSIM polling below is
                    // gated by the flags set in setAllCardType.
                    closeCard();
                }

                iscontinue = true;
                // Example with timeout 3000: each pass polls and then sleeps 100 ms, so about
                // thirty passes run before the check below reports -1003. With timeout 0 only a
                // card, -1304 or a cancel ends the loop.
                while (iscontinue == true && isthreadcontinue == true) {
                    long timingLength = System.currentTimeMillis();
                    //Judgment timeout (0 Said there would be no timeout)
                    if (timeout != 0 && timingLength - startTime >= timeout) {
                        iscontinue = false;
                        LogUtils.debug("寻卡超时");
                        listener.onError(-1003);
                        break;
                    }


                    // New buffers and a new entity on each pass, so a result never carries data
                    // from an earlier poll. RFuid goes to the listener at its full 300-byte
                    // length.
                    final byte[] cardType = new byte[1];
                    final byte[] RFuid = new byte[300];


                    final CardInfoEntity entity = new CardInfoEntity();
                    //Traversal to find the card
                    LogUtils.debug("循环寻卡");
                    // RF is polled first, so when several cards are present an RF card is reported
                    // ahead of IC, magnetic and PSIM.
                    int rfResult = rfCard.rfSearchCard(rfCardType, cardType, RFuid);

                    if (rfResult == 0) {
                        // Over Bluetooth, when an RF card is found and the IC slot also reports a
                        // card, the result is reported as IC. If the IC status is -1203 instead,
                        // onNoCard fires and the RF card is still reported.
                        if (Sys.getConnectType() == ConnectTypeEnum.BLUETOOTH) {
                            int searchICcard = icCard.getIcCardStatus(CardSlotNoEnum.SDK_ICC_USERCARD);
                            if (searchICcard == 0) {
                                LogUtils.debug("ic卡寻卡成功");
                                iscontinue = false;
                                entity.setCardExistslot(CardReaderTypeEnum.IC_CARD);
                                listener.onCardInfo(entity);
                                break;
                            } else if (searchICcard == -1203) {
                                listener.onNoCard(CardReaderTypeEnum.IC_CARD, true);//ic卡提卡
                            }
                        }
                        LogUtils.debug("非接寻卡成功");
                        iscontinue = false;
                        entity.setRfCardType(cardType[0]);
                        entity.setCardExistslot(CardReaderTypeEnum.RF_CARD);
                        entity.setRFuid(RFuid);
                        listener.onCardInfo(entity);
                        break;
                    } else if (rfResult == -1303) {
                        listener.onNoCard(CardReaderTypeEnum.RF_CARD, true);
                    } else if (rfResult == -1304) {
                        iscontinue = false;
                        listener.onError(rfResult);
                        break;
                    }

                    // ICCard returns -1203 whenever the IC reader was not enabled for this search.
                    // In modes without IC, onNoCard(IC_CARD, true) therefore fires on every pass.
                    int searchICcard = icCard.getIcCardStatus(CardSlotNoEnum.SDK_ICC_USERCARD);
                    if (searchICcard == 0) {
                        LogUtils.debug("ic卡寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.IC_CARD);
                        listener.onCardInfo(entity);
                        break;
                    } else if (searchICcard == -1203) {
                        listener.onNoCard(CardReaderTypeEnum.IC_CARD, true);//ic卡提卡
                    }


                    // A zero result ends the search as a magnetic card; no track data is copied
                    // into the entity here.
                    int searchMagCard = magCard.IsMagBrush();
                    if (searchMagCard == 0) {

                        LogUtils.debug("磁卡寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.MAG_CARD);
                        listener.onCardInfo(entity);
                        break;
                    }
                    // The PSIM slots are queried only when setAllCardType enabled them. Otherwise
                    // ICCard returns -1203 and these checks fall through.
                    int searchPsim1 = icCard.getPsim1CardStatus(CardSlotNoEnum.SDK_ICC_SAM1);
                    if (searchPsim1 == 0) {
                        LogUtils.debug("Psim1寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.PSIM1);
                        listener.onCardInfo(entity);
                        break;
                    }
                    int searchPsim2 = icCard.getPsim2CardStatus(CardSlotNoEnum.SDK_ICC_SAM2);
                    if (searchPsim2 == 0) {
                        LogUtils.debug("Psim2寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.PSIM2);
                        listener.onCardInfo(entity);
                        break;
                    }

                    // Every success branch breaks before this point. iscontinue can only be false
                    // here if cancelSearchCard ran during this pass.
                    if (iscontinue);
                    else threadcontinue = false;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            }
        });

    }

    /**
     * Overload that passes 0x0B as the RF card type to the full searchCard.
     */
    public void searchCard(CardReaderTypeEnum searchCardType, final int timeout, final OnSearchCardListener listener) {
        searchCard(searchCardType, timeout, (byte) 0x0B, listener);

    }

    /**
     * @param searchCardType Look for the card type
     * @param timeout        Look for the card timeout: ms
     * @param rfCardType     rf card type to look for
     * @param listener       Listening events
     */
    public void searchCardAndRecv(final CardReaderTypeEnum searchCardType, final int timeout, final byte rfCardType, final OnSearchAndRecvListener listener) {
        // Runs the same search as searchCard and also handles external port traffic. Unlike
        // searchCard, it has no Bluetooth IC check and does not close readers in non-magnetic
        // modes. It also sleeps before each poll instead of after.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Long startTime = System.currentTimeMillis();
                icCard = getICCard();
                rfCard = getRFCard();
                magCard = getMAGCard();
                setAllCardType(searchCardType);//Set card reader to be open
                isthreadcontinue = true;
                while (threadcontinue == true) {
                    if (threadcontinue == true) {

                    } else break;
                }
                //Interrupted
                if (isthreadcontinue != true)
                    return;
                if (searchCardType == CardReaderTypeEnum.MAG_CARD ||
                        searchCardType == CardReaderTypeEnum.MAG_IC_CARD ||
                        searchCardType == CardReaderTypeEnum.MAG_RF_CARD ||
                        searchCardType == CardReaderTypeEnum.MAG_IC_RF_CARD) {
                    magCard.magClearData();
                    LogUtils.debug("清除磁卡缓存");
                    closeCard();
                    magCard.magCardOpen();
                    LogUtils.debug("打开磁条卡");
                }

                // The port handle and receive buffers last for the whole task. data is reused on
                // every pass, so bytes past len[0] may be left from earlier receives. A listener
                // that keeps the array will see it overwritten.
                Sys baseSysDevice = DriverManager.getInstance().getBaseSysDevice();
                int[] len = new int[1];
                byte[] data = new byte[2048];
                // The result is only logged, so polling runs even if opening the port fails.
                int portResult = baseSysDevice.setExternalPort((byte) 1, 0, new byte[5]);
                if (portResult == 0) {
                    LogUtils.debug("ExternalPort打开成功");
                }

                iscontinue = true;
                while (iscontinue == true && isthreadcontinue == true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    long timingLength = System.currentTimeMillis();
                    //Judgment timeout (0 Said there would be no timeout)
                    if (timeout != 0 && timingLength - startTime >= timeout) {
                        iscontinue = false;
                        LogUtils.debug("寻卡超时");
                        listener.onError(-1003);
                        break;
                    }


                    final byte[] cardType = new byte[1];
                    final byte[] RFuid = new byte[300];


                    final CardInfoEntity entity = new CardInfoEntity();
                    //Traversal to find the card
                    LogUtils.debug("循环寻卡");
                    int rfResult = rfCard.rfSearchCard(rfCardType, cardType, RFuid);
                    if (rfResult == 0) {
                        LogUtils.debug("非接寻卡成功");
                        iscontinue = false;
                        entity.setRfCardType(cardType[0]);
                        entity.setCardExistslot(CardReaderTypeEnum.RF_CARD);
                        entity.setRFuid(RFuid);
                        listener.onCardInfo(entity);
                        break;
                    } else if (rfResult == -1303) {
                        listener.onNoCard(CardReaderTypeEnum.RF_CARD, true);
                    } else if (rfResult == -1304) {
                        iscontinue = false;
                        listener.onError(rfResult);
                        break;
                    }

                    int searchICcard = icCard.getIcCardStatus(CardSlotNoEnum.SDK_ICC_USERCARD);
                    if (searchICcard == 0) {
                        LogUtils.debug("ic卡寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.IC_CARD);
                        listener.onCardInfo(entity);
                        break;
                    } else if (searchICcard == -1203) {
                        listener.onNoCard(CardReaderTypeEnum.IC_CARD, true);//ic卡提卡
                    }


                    int searchMagCard = magCard.IsMagBrush();
                    if (searchMagCard == 0) {

                        LogUtils.debug("磁卡寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.MAG_CARD);
                        listener.onCardInfo(entity);
                        break;
                    }
                    int searchPsim1 = icCard.getPsim1CardStatus(CardSlotNoEnum.SDK_ICC_SAM1);
                    if (searchPsim1 == 0) {
                        LogUtils.debug("Psim1寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.PSIM1);
                        listener.onCardInfo(entity);
                        break;
                    }
                    int searchPsim2 = icCard.getPsim2CardStatus(CardSlotNoEnum.SDK_ICC_SAM2);
                    if (searchPsim2 == 0) {
                        LogUtils.debug("Psim2寻卡成功");
                        iscontinue = false;
                        entity.setCardExistslot(CardReaderTypeEnum.PSIM2);
                        listener.onCardInfo(entity);
                        break;
                    }

                    //External device receiving
                    portResult = baseSysDevice.externalPortRcv(len, data);
                    // A receive is forwarded only when the call succeeds with a positive length,
                    // and the card search goes on afterwards.
                    if (portResult == 0 && len[0] > 0) {
                        listener.onExternalPortRcv(len[0], data);
                        LogUtils.debug("ExternalPort接收成功");
                    }


                    if (iscontinue) ;
                    else threadcontinue = false;
                }
                // Reached after every exit from the loop: timeout, found card, -1304 or cancel. It
                // is not reached after the early return above, which happens before the port is
                // opened.
                portResult = baseSysDevice.setExternalPort((byte) 0, 0, new byte[5]);
                if (portResult == 0) {
                    LogUtils.debug("ExternalPort关闭成功");
                }

            }
        });

    }

    /**
     * @param searchCardType Look for the card type
     * @param timeout        Look for the card timeout: ms
     * @param listener       Listening events
     */
    public void searchCardAndRecv(final CardReaderTypeEnum searchCardType, final int timeout, final OnSearchAndRecvListener listener) {
        searchCardAndRecv(searchCardType, timeout, (byte) 0x0B, listener);

    }

    /**
     * Clears both PSIM flags first so an earlier PSIM search does not leave them enabled. It then
     * maps the mode to magnetic, IC and RF enable flags. PSIM1 and PSIM2 modes leave all three
     * false, and any other mode falls to default with everything off.
     */
    private void setAllCardType(CardReaderTypeEnum cardType) {
        boolean mag, ic, rf;
        mag = ic = rf = false;
        icCard.setPsim1CardType(false);
        icCard.setPsim2CardType(false);
        switch (cardType) {
            case MAG_CARD://(Magnetic card)
                mag = true;
                break;
            case IC_CARD://(contact card)
                ic = true;
                break;
            case RF_CARD://(RF card)
                rf = true;
                break;
            case PSIM1://(Psim1)(Psam)
                icCard.setPsim1CardType(true);
                break;
            case PSIM2://(Psim2)(Psam)
                icCard.setPsim2CardType(true);
                break;
            case MAG_IC_CARD://(Mag + Ic)
                mag = ic = true;
                break;
            case IC_RF_CARD://(IC + RF)
                rf = ic = true;
                break;
            case MAG_RF_CARD://(Mag + RF)
                rf = mag = true;
                break;
            case MAG_IC_RF_CARD://(Mag + Ic + RF)
                rf = ic = mag = true;
                break;
            default://Card reader all close
                break;
        }

        magCard.setCardType(mag);
        icCard.setCardType(ic);
        rfCard.setCardType(rf);
    }

    /**
     * Generate ic card object
     *
     * @return Return contact card object
     */
    public ICCard getICCard() {
        // Returns the ICCard singleton after handing it this manager's current native handle.
        return ICCard.getInstance(smartPOsJni);
    }

    /**
     * Generate rf card object
     *
     * @return Return noncontact card object
     */
    public RfCard getRFCard() {
        return RfCard.getInstance(smartPOsJni);
    }

    /**
     * Generate mag card object
     *
     * @return Return magnetic card object
     */
    public MagCard getMAGCard() {
        return MagCard.getInstance(smartPOsJni);
    }

    public SLE4442Card getSLE4442Card() {
        return SLE4442Card.getInstance(smartPOsJni);
    }

    public SLE4428Card getSLE4428Card() {
        return SLE4428Card.getInstance(smartPOsJni);
    }

    public IDCard getIDCard() {
        return IDCard.getInstance(smartPOsJni);
    }

    /**
     * Close the card reader operations,common PSIM1，PSIM2，IC CARD，RF CARD，MAG CARD。
     */
    public void closeCard() {
        // SAM slots are powered down only over an SPI connection; over other connections they are
        // left as they are.
        if (Sys.getConnectType() == ConnectTypeEnum.SPI) {
            if (icCard != null) {
                icCard.icCardPowerDown(CardSlotNoEnum.SDK_ICC_SAM1);
                LogUtils.debug("关闭sam1卡");
                icCard.icCardPowerDown(CardSlotNoEnum.SDK_ICC_SAM2);
                LogUtils.debug("关闭sam2卡");
            }
        }

        // Each reader is closed only if a search has already fetched it. Return codes are ignored,
        // so a failed power-down is not reported to the caller.
        if (magCard != null) {
            magCard.magCardClose();
            LogUtils.debug("关闭磁卡");
        }
        if (rfCard != null) {
            rfCard.rfCardPowerDown();
            LogUtils.debug("关闭非接卡");
        }
        if (icCard != null) {
            icCard.icCardPowerDown(CardSlotNoEnum.SDK_ICC_USERCARD);
            LogUtils.debug("关闭ic卡");
        }


    }
}
