/*
 * Enum-style type for fragment ids that wraps an integer value.
 */
package com.vallanor.Gui.Common;

public class FragmentEnum extends com.vallanor.Util.Common.Enum {

    protected static  int	_index = -1;

    public FragmentEnum(int value) {
        super(value);
    }
}
