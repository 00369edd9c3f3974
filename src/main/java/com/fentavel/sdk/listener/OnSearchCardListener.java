package com.fentavel.sdk.listener;

import com.fentavel.sdk.card.CardInfoEntity;
import com.fentavel.sdk.card.CardReaderTypeEnum;

/**
 * Results of CardReaderManager.searchCard, called on the search thread.
 */
public interface OnSearchCardListener {

    /**
     * A card was found; cardInfoEntity.getCardExistslot() tells the reader.
     */
    void onCardInfo(CardInfoEntity cardInfoEntity);

    /**
     * A pass found no card in this reader.
     */
    void onNoCard(CardReaderTypeEnum cardReaderTypeEnum, boolean isTimeout);

    /**
     * The search failed or timed out (-1003).
     */
    void onError(int errorCode);
}
