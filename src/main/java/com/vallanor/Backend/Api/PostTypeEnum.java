/*
 * Two HTTP methods, GET and POST, with ids 0 and 1. Each is registered under its method text, so
 * getPostTypeByName maps a string back to the constant, or to null for an unknown name.
 */
package com.vallanor.Backend.Api;

import com.vallanor.Util.Common.Enum;

import java.util.HashMap;
import java.util.Map;

public class PostTypeEnum extends Enum
{
    /**
     * Declared above the constants so the map exists before their constructors put into it.
     */
    private static Map<String, PostTypeEnum> _nameToPostType = new HashMap<>();
    private static int _index = -1;

    public static final PostTypeEnum GET = new PostTypeEnum(++_index, "GET");
    public static final PostTypeEnum POST = new PostTypeEnum(++_index, "POST");

    private String _name;

    private PostTypeEnum(int id, String name)
    {
        super(id);
        _name = name;
        _nameToPostType.put(_name, this);
    }

    public String getName()
    {
        return _name;
    }

    public static PostTypeEnum getPostTypeByName(String name)
    {
        return _nameToPostType.get(name);
    }
}
