package com.fentavel.sdk.print;

import android.text.Layout;

/**
 * Format of a string appended with Printer.setPrintAppendString.
 */
public class PrnStrFormat {

    private int textSize = 24;// pixels
    private Layout.Alignment ali = Layout.Alignment.ALIGN_NORMAL;
    private PrnTextStyle style = PrnTextStyle.NORMAL;
    private PrnTextFont font = PrnTextFont.DEFAULT;
    private String path;// font file for a face that is not one of PrnTextFont; none is set here
    private boolean underline = false;
    private float textScaleX = 1f;
    private float letterSpacing = 0f;

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Layout.Alignment getAli() {
        return ali;
    }

    public void setAli(Layout.Alignment ali) {
        this.ali = ali;
    }

    public PrnTextStyle getStyle() {
        return style;
    }

    public void setStyle(PrnTextStyle style) {
        this.style = style;
    }

    public PrnTextFont getFont() {
        return font;
    }

    public String getPath() {
        return path;
    }

    public boolean isUnderline() {
        return underline;
    }

    public float getTextScaleX() {
        return textScaleX;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }
}
