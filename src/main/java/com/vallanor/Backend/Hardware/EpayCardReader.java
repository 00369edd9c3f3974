/*
 * Drives the SDK magnetic-stripe reader in a polling loop. startReadCard cancels any search and
 * starts a new one. The listener routes a found mag card to readMagCard, which reads the three
 * tracks, beeps and publishes track 1 as a CARD_DETECTED end event, then closes the card and
 * searches again. The loop continues until stopCardRead cancels the search. The SDK managers are
 * fetched once in the constructor.
 */
package com.vallanor.Backend.Hardware;

import android.text.TextUtils;

import com.fentavel.sdk.DriverManager;
import com.fentavel.sdk.card.CardInfoEntity;
import com.fentavel.sdk.card.CardReaderManager;
import com.fentavel.sdk.card.CardReaderTypeEnum;
import com.fentavel.sdk.card.MagCard;
import com.fentavel.sdk.listener.OnSearchCardListener;

public class EpayCardReader extends AbstractCardReader
{
    /**
     * Separate from the base class's cached instance, so EpayCardReader.getInstance and
     * AbstractCardReader.getInstance can return different objects.
     */
    private static EpayCardReader               _instance;
    private CardReaderManager   _cardReaderManager;
    private BeepManager         _beepManager;
    private MagCard             _magCard;

    /**
     * Only a MAG_CARD slot triggers a read; other card types, no-card results and error codes are
     * ignored.
     */
    private OnSearchCardListener _cardSearchedListener = new OnSearchCardListener()
                                                        {
                                                            @Override
                                                            public void onCardInfo(CardInfoEntity cardInfoEntity)
                                                            {
                                                                CardReaderTypeEnum cardType = cardInfoEntity.getCardExistslot();
                                                                switch(cardType)
                                                                {
                                                                    case MAG_CARD:
                                                                        readMagCard();
                                                                        break;

                                                                    default:
                                                                        ;
                                                                }
                                                            }

                                                            @Override
                                                            public void onNoCard(CardReaderTypeEnum cardReaderTypeEnum, boolean isTimeout)
                                                            {

                                                            }

                                                            @Override
                                                            public void onError(int i)
                                                            {
                                                            }
                                                        };

    public static synchronized EpayCardReader getInstance()
    {
        if (_instance == null)
        {
            _instance = new EpayCardReader();
        }

        return _instance;
    }

    public EpayCardReader()
    {
        _cardReaderManager = DriverManager.getInstance().getCardReadManager();
        _beepManager = BeepManager.getInstance();
        _magCard = _cardReaderManager.getMAGCard();
    }

    @Override
    public void startReadCard()
    {
        // make sure the mag stops reading
        _cardReaderManager.cancelSearchCard();

        // start the mag card reader
        _cardReaderManager.searchCard(CardReaderTypeEnum.MAG_CARD, 0, _cardSearchedListener);
    }

    @Override
    public void stopCardRead()
    {
        _cardReaderManager.cancelSearchCard();
    }

    /**
     * Synchronized so overlapping listener callbacks read and close the card one at a time.
     */
    @Override
    protected synchronized void readMagCard()
    {
        CardInfoEntity cardInfo = _magCard.getMagTrackData();
        String track1 = cardInfo.getTk1();
        String track2 = cardInfo.getTk2();
        String track3 = cardInfo.getTk3();
        // A read counts only with result code 0 and all three tracks non-empty, so a card with
        // tracks 1 and 2 but an empty track 3 publishes nothing.
        if (cardInfo.getResultcode() != 0 || TextUtils.isEmpty(track1) || TextUtils.isEmpty(track2)
                || TextUtils.isEmpty(track3))
        {
           
        }
        else
        {
            _beepManager.playBeepSound();
            // Only an end event is sent, with track 1 as its source; with no matching begin,
            // HardwareObservable keeps no pending entry for it.
            HardwareObservable.getInstance().stateChangedEnd(cardInfo.getTk1(), HardwareEventEnum.CARD_DETECTED);
        }

        // The card is closed and the search restarted on both paths, so a rejected swipe doesn't
        // stop polling.
        _magCard.magCardClose();

        _cardReaderManager.searchCard(CardReaderTypeEnum.MAG_CARD, 0, _cardSearchedListener);
    }
}
