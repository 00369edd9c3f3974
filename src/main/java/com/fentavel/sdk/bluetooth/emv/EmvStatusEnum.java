package com.fentavel.sdk.bluetooth.emv;

/**
 * Result of the reader's PBOC (contact) or QPBOC (contactless) flow.
 */
public enum EmvStatusEnum {
    PBOC_OK,
    PBOC_ERR,
    QPBOC_OK,
    QPBOC_ERR
}
