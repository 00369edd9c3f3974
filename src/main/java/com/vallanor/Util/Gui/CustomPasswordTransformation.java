package com.vallanor.Util.Gui;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows every character of a PIN box as a dot at once, without the platform's brief display of
 * the last typed character. The underlying text is unchanged.
 */
public class CustomPasswordTransformation implements TransformationMethod {

    private static final char MASK_CHAR = '\u25CF';

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        // Nothing to update: the mask does not depend on focus.
    }

    /**
     * A live view of the source text, so later edits are masked too.
     */
    private static class MaskedCharSequence implements CharSequence {

        private final CharSequence _source;

        MaskedCharSequence(CharSequence source) {
            _source = source;
        }

        @Override
        public int length() {
            return _source.length();
        }

        @Override
        public char charAt(int index) {
            return MASK_CHAR;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedCharSequence(_source.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] masked = new char[length()];
            java.util.Arrays.fill(masked, MASK_CHAR);
            return new String(masked);
        }
    }
}
