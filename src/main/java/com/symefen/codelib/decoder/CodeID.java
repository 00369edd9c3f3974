/*
 * Integer identifiers for barcode symbologies. Values 0–19 are contiguous and match the default
 * list FormatManager enables, while ISBN stands apart at 23. The values index FormatManager's
 * 51-slot flag array, so any id must stay below 51.
 */
package com.symefen.codelib.decoder;

@SuppressWarnings("unused")
public final class CodeID {
    // Barcode format
    public static final int CODEEAN13 = 0;
    public static final int CODEEAN8  = 1;
    public static final int CODEUPCA  = 2;
    public static final int CODEUPCE0 = 3;
    public static final int CODEUPCE1 = 4;
    public static final int CODE128   = 5;
    public static final int CODE39    = 6;
    public static final int CODE93    = 7;
    public static final int CODABAR   = 8;
    public static final int INT25     = 9;
    public static final int IND25     = 10;
    public static final int MAT25     = 11;
    public static final int CODE11    = 12;
    public static final int CODEMSI   = 13;
    public static final int RSS       = 14;
    public static final int RSSLIM    = 15;
    public static final int RSSEXP    = 16;
    public static final int QR        = 17;
    public static final int DM        = 18;
    public static final int PDF417    = 19;
    public static final int ISBN      = 23;
}
