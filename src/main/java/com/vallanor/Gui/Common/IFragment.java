/*
 * Implemented by fragments to expose their FragmentEnum value.
 */
package com.vallanor.Gui.Common;

public interface IFragment {

    public FragmentEnum getEnumProperty();
}
