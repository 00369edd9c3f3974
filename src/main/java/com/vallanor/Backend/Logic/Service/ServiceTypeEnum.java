/*
 * Fixed set of three service types, each put into a static id map at construction so it can be
 * looked up by number.
 */
package com.vallanor.Backend.Logic.Service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceTypeEnum extends com.vallanor.Util.Common.Enum {

    private static String[] _labels = {"pin", "etu", "pmt"};
    private static int _index  = -1;
    /**
     * Static fields initialize in textual order, so this map and _index must stay above the
     * constants, or the constructors would write into a null map.
     */
    private static Map<Integer, ServiceTypeEnum> _indexToDataMap = new LinkedHashMap<Integer, ServiceTypeEnum>();

    // Instance members.
    private String _type;

    /**
     * Pre-increment gives the ids PIN 0, ETU 1 and PMT 2.
     */
    public static ServiceTypeEnum PIN = new ServiceTypeEnum(++_index, "PIN");
    public static ServiceTypeEnum ETU = new ServiceTypeEnum(++_index, "ETU");
    public static ServiceTypeEnum PMT = new ServiceTypeEnum(++_index, "PMT");


    protected ServiceTypeEnum(int enumValue, String type)
    {
        super(enumValue);
        _indexToDataMap.put(enumValue, this);
        this._type = type;
    }

    public String getType()
    {
        return _type;
    }

    public static ServiceTypeEnum getServiceTypeEnumById(int index)
    {
        // An id that is not registered returns null.
        return _indexToDataMap.get(index);
    }

    public static String getNameById(int index)
    {
        // Reads the lowercase labels by position, so id 1 gives "etu"; an id outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return _labels[index];
    }
}
