/*
 * Kinds of event posted through GuiObservable, each an instance that carries a sequential integer
 * drawn from a private counter.
 */
package com.vallanor.Gui.Common;

public class GuiEventEnum extends com.vallanor.Util.Common.Enum {

	/**
	 * Starts at -1 and is pre-incremented once per constant, so the values run 0 to 17 in
	 * declaration order. It must stay above the constants.
	 */
	private static int _index = -1;

	public static  GuiEventEnum UPDATE_ACTIVITY_TITLE = new GuiEventEnum(
			++_index);
	public static GuiEventEnum ROTATE_SCREEN_REVERSE = new GuiEventEnum(
			++_index);
	public static GuiEventEnum ROTATE_SCREEN_NORMAL = new GuiEventEnum(
			++_index);
	public static GuiEventEnum EXTEND_FULL_SCREEN = new GuiEventEnum(++_index);
	public static GuiEventEnum COLLAPSE_FULL_SCREEN = new GuiEventEnum(
			++_index);
	public static GuiEventEnum TRANSLATE_ON_KEYBOARD_CHANGE = new GuiEventEnum(
			++_index);

	public static GuiEventEnum KEYBOARD_HIDDEN = new GuiEventEnum(++_index);

	public static GuiEventEnum SHOW_PENDING_CREDIT_BUTTON = new GuiEventEnum(
			++_index);

	public static GuiEventEnum HIDE_PENDING_CREDIT_BUTTON = new GuiEventEnum(
			++_index);

	public static GuiEventEnum COMMISSION_DETAIL_REPORT_VIEW = new GuiEventEnum(
			++_index);

	public static GuiEventEnum CREDIT_LIMIT_APPROVAL_DIALOG = new GuiEventEnum(
			++_index);

	public static GuiEventEnum LOADED_PAIRED_DEVICE = new GuiEventEnum(
			++_index);

	public static GuiEventEnum START_SCAN_DEVICE = new GuiEventEnum(
			++_index);

	public static GuiEventEnum STOP_SCAN_DEVICE = new GuiEventEnum(
			++_index);

	public static GuiEventEnum FOUND_SCANNED_DEVICE = new GuiEventEnum(
			++_index);

	public static GuiEventEnum RELOAD_SCANNED_LIST = new GuiEventEnum(
			++_index);

	public static GuiEventEnum BLE_CONNECTION_START = new GuiEventEnum(
			++_index);

	/**
	 * Inserting or reordering constants shifts every later value; appending at the end keeps the
	 * existing values.
	 */
	public static GuiEventEnum BLE_CONNECTION_END = new GuiEventEnum(
			++_index);

	/**
	 * The constructor is public, so instances beyond the declared constants can be created with
	 * any value.
	 */
	public GuiEventEnum(int value) {
		super(value);
	}
}
