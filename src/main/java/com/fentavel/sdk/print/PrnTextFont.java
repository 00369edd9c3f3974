package com.fentavel.sdk.print;

/**
 * System typeface of appended text.
 */
public enum PrnTextFont {
    DEFAULT,
    DEFAULT_BOLD,
    MONOSPACE,
    SANS_SERIF,
    SERIF
}
