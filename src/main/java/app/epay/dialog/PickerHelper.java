package app.epay.dialog;

import lib.app.picker.IPicker;

/**
 * The name PersonDataActivity uses for {@link IPicker}.
 */
public class PickerHelper extends IPicker {
}
