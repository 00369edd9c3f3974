/*
 * Two request content types, each holding the MIME text sent in the Content-Type header. Each is
 * also registered under that text, so getContentTypeByName finds it and returns null for an
 * unknown name.
 */
package com.vallanor.Backend.Api;

import com.vallanor.Util.Common.Enum;

import java.util.HashMap;
import java.util.Map;

public class ContentTypeEnum extends Enum
{
    /**
     * Declared above the constants so the map already exists when their constructors register into
     * it.
     */
    private static Map<String, ContentTypeEnum> _nameToContentType = new HashMap<>();
    private static int _index = -1;

    public static final ContentTypeEnum JSON = new ContentTypeEnum(++_index, "application/json");
    public static final ContentTypeEnum X_WWW_FORM = new ContentTypeEnum(++_index, "application/x-www-form-urlencoded");

    private String _name;

    private ContentTypeEnum(int id, String name)
    {
        super(id);
        _name = name;
        _nameToContentType.put(_name, this);
    }

    public String getName()
    {
        return _name;
    }

    public static ContentTypeEnum getContentTypeByName(String name)
    {
        return _nameToContentType.get(name);
    }
}
