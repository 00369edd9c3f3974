package com.fentavel.sdk.print;

/**
 * Text style. Printer passes the ordinal as the Typeface style, so the order must stay NORMAL,
 * BOLD, ITALIC, BOLD_ITALIC (Typeface.NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3).
 */
public enum PrnTextStyle {
    NORMAL,
    BOLD,
    ITALIC,
    BOLD_ITALIC
}
