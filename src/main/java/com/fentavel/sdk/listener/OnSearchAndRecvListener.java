package com.fentavel.sdk.listener;

/**
 * Results of CardReaderManager.searchCardAndRecv: the card search results plus data received on
 * the external port while searching.
 */
public interface OnSearchAndRecvListener extends OnSearchCardListener {

    /**
     * @param len  number of valid bytes in data
     * @param data receive buffer, reused by the next pass
     */
    void onExternalPortRcv(int len, byte[] data);
}
