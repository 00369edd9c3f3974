package lib.core.picker.model;

/**
 * An entry of an option picker: the text shown for it.
 */
public interface PickerItem {
    String getPickerViewText();
}
