/*
 * Declares every setting key that Config stores, each with a default value that is a String,
 * Boolean or Integer. Each constructor call takes the next counter value, so ids start at 0 and
 * follow declaration order. Each key is also registered in an insertion-ordered map.
 * getAllConfigEnum exposes that map, which Config uses to seed defaults and to fill keys missing
 * from a loaded file.
 */
package com.vallanor.Backend.Config;

import com.vallanor.Util.Common.Enum;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigEnum extends Enum
{
    /**
     * Declared above the keys so it exists when their constructors register into it; insertion
     * order here decides the order of getAllConfigEnum.
     */
    private static Map<Integer, ConfigEnum> _indexToConfigEnum = new LinkedHashMap<>();
    private static int _index = -1;
    /**
     * Ids depend on position: inserting a key shifts the id of every key after it, while appending
     * at the end leaves earlier ids unchanged.
     */
    public static ConfigEnum USER_NAME = new ConfigEnum(++_index, "");
    public static ConfigEnum USER_GUID = new ConfigEnum(++_index, "");
    public static ConfigEnum USER_REFRESH_TOKEN = new ConfigEnum(++_index, "");
    public static ConfigEnum USER_ROLE = new ConfigEnum(++_index, "");
    public static ConfigEnum USER_REGION = new ConfigEnum(++_index, "");
    public static ConfigEnum USER_SHOP_TYPE = new ConfigEnum(++_index, "");
    public static ConfigEnum USER_TOKEN = new ConfigEnum(++_index, "");
    public static ConfigEnum CAN_CREATE_MEMBER = new ConfigEnum(++_index, false);
    public static ConfigEnum CAN_CREATE_PLAYER = new ConfigEnum(++_index, false);
    public static ConfigEnum MAX_PLAYER_COUNT = new ConfigEnum(++_index, 3);
    public static ConfigEnum CAN_RELOAD = new ConfigEnum(++_index, false);
    public static ConfigEnum CLIENT_ID = new ConfigEnum(++_index, "YOUR_CLIENT_ID");
    public static ConfigEnum CLIENT_SECRET = new ConfigEnum(++_index, "YOUR_CLIENT_SECRET");
    public static ConfigEnum AGENT_RELOAD = new ConfigEnum(++_index, false);

    public static ConfigEnum MEMBER_APP_DOWNLOAD_URL = new ConfigEnum(++_index, "");

    public static ConfigEnum EXTERNAL_USER_NAME = new ConfigEnum(++_index, "pos");

    public static ConfigEnum EXTERNAL_MACHINE_ID = new ConfigEnum(++_index, "YOUR_EXTERNAL_MACHINE_ID");

    public static ConfigEnum EXTERNAL_PASSWORD = new ConfigEnum(++_index, "YOUR_EXTERNAL_PASSWORD");

    public static ConfigEnum EXTERNAL_APP_ID = new ConfigEnum(++_index, "YOUR_EXTERNAL_APP_ID");

    public static ConfigEnum EXTERNAL_TOKEN = new ConfigEnum(++_index, "");

    public static ConfigEnum USER_IN_EXTERNAL_MODE = new ConfigEnum(++_index, false);

    public static ConfigEnum FCM_KEY = new ConfigEnum(++_index, "");

    public static ConfigEnum GO_TO_INTENT = new ConfigEnum(++_index, "");

    public static ConfigEnum PRINTER_MAC_ADDRESS = new ConfigEnum(++_index, "");

    public static ConfigEnum PRINTER_MODE = new ConfigEnum(++_index, "MODE_1");

    public static ConfigEnum PRINT_DOWNLOAD_LINKS = new ConfigEnum(++_index, false);

    /**
     * Returned unchanged by getDefaultValue; Config stores it as the starting value and compares
     * stored values only through their string form.
     */
    private Object _defaultValue;

    private ConfigEnum(int id, Object defaultValue)
    {
        super(id);
        _defaultValue = defaultValue;
        _indexToConfigEnum.put(id, this);
    }

    public Object getDefaultValue()
    {
        return _defaultValue;
    }

    /**
     * Returns the map's values view, which reflects the map itself and lists keys in declaration
     * order.
     */
    public static Collection<ConfigEnum> getAllConfigEnum()
    {
        return _indexToConfigEnum.values();
    }
}
