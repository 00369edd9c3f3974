/*
 * Fixed set of hardware event kinds, each with a sequential index and a progress-message resource
 * id; only PRINT_RECEIPT has one, and the others use 0.
 */
package com.vallanor.Backend.Hardware;

import com.vallanor.R;

public class HardwareEventEnum extends com.vallanor.Util.Common.Enum
{
    public static HardwareEventEnum CARD_DETECTED;
    public static HardwareEventEnum PRINT_RECEIPT;
    public static HardwareEventEnum QR_SCANNED;
    public static HardwareEventEnum PERFORM_ENTER_FROM_KEYBOARD;

    private static int              _index = -1;
    static
    {
        // Pre-incrementing from -1 gives indices 0 to 3 in declaration order.
        CARD_DETECTED = new HardwareEventEnum(++_index, 0);
        PRINT_RECEIPT = new HardwareEventEnum(++_index, R.string.res_printing_receipt);
        QR_SCANNED = new HardwareEventEnum(++_index, 0);
        PERFORM_ENTER_FROM_KEYBOARD = new HardwareEventEnum(++_index, 0);
    }

    private int _resId;

    public HardwareEventEnum(int index, int resId)
    {
        super(index);

        _resId = resId;
    }

    public int getResId()
    {
        return _resId;
    }
}
