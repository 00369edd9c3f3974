package lib.kit.util.text.input.filter.length;

import android.text.InputFilter;

/**
 * Caps the text at a number of characters; input past the cap is cut off.
 */
public class MaxLengthInputFilter extends InputFilter.LengthFilter {

    public MaxLengthInputFilter(int maxLength) {
        super(maxLength);
    }
}
