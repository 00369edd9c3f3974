/*
 * Defines service input options as Enum instances numbered from a static counter: PHONE is 0 and
 * ACCOUNT is 1. Each option carries a string resource for its entry prompt. Every constructed
 * option registers itself in a static map so it can be found by id.
 */
package com.vallanor.Backend.Logic.Service;

import com.vallanor.R;

import java.util.HashMap;
import java.util.Map;

public class ServiceOptionEnum extends com.vallanor.Util.Common.Enum
{
    /**
     * Declared before PHONE and ACCOUNT because static fields initialise in text order. The map
     * must exist when their constructors register them.
     */
    private static final Map<Integer, ServiceOptionEnum> _idToEnumMap = new HashMap<>();
    private static int _index = -1;

    //region All list.
    public static ServiceOptionEnum PHONE = new ServiceOptionEnum(++_index, R.string.res_instruction_enter_phone);
    public static ServiceOptionEnum ACCOUNT = new ServiceOptionEnum(++_index, R.string.res_instruction_enter_acc_no);
    //endregion

    private int _msgKeyString;

    /**
     * Registering a second option with the same index replaces the earlier one in the lookup map.
     */
    public ServiceOptionEnum(int index, int msgKey)
    {
        super(index);
        _idToEnumMap.put(index, this);
        _msgKeyString = msgKey;
    }

    /**
     * Returns null for an id no option was built with.
     */
    public static ServiceOptionEnum getEnumById(int id)
    {
        return _idToEnumMap.get(id);
    }

    public int getKeyStringResId()
    {
        return _msgKeyString;
    }
}
