/*
 * Keeps app settings in one map from ConfigEnum keys to values and saves the whole object with
 * Java serialization to a private app file. The constructor fills every key with its default,
 * setters change only keys already in the map, and getters convert values through their string
 * form. Because of that, a Boolean default and a stored "true" read the same way. readSettings
 * replaces the shared instance with the one read from disk, writing the file first if it is
 * absent, and writeSettings saves the current object.
 */
package com.vallanor.Backend.Config;

import android.content.Context;

import com.vallanor.Util.Common.ApplicationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Config implements Serializable
{
    private final String CACHE_FILE_NAME = "VentureVending";
    private static final String REGION_AGENT = "agent";
    private static transient Config _instance = null;
    private Map<ConfigEnum, Object> _configMap;
    /**
     * Transient, so it is null in a freshly deserialized object until readSettings copies it back.
     */
    private transient Context _context = ApplicationUtil.getCommonContext();

    public static synchronized Config getInstance()
    {
        if (_instance == null)
        {
            _instance = new Config();
        }
        return _instance;
    }

    public Config()
    {
        _configMap = new LinkedHashMap<>();
        List<ConfigEnum> allConfigEnum = new ArrayList<ConfigEnum>(ConfigEnum.getAllConfigEnum());
        for (int ii = 0; ii < allConfigEnum.size(); ii++)
        {
            // Every key starts at its default value, in the key declaration order.
            if (!_configMap.containsKey(allConfigEnum.get(ii)))
            {
                _configMap.put(allConfigEnum.get(ii), allConfigEnum.get(ii).getDefaultValue());
            }
        }
    }

    /**
     * Unknown keys are ignored, so only keys placed by the constructor or by a load can be
     * changed.
     */
    public void setValue(ConfigEnum configEnum, String value)
    {
        if (_configMap.containsKey(configEnum))
        {
            _configMap.put(configEnum, value);
        }
    }

    public void setBooleanValue(ConfigEnum configEnum, boolean value)
    {
        if (_configMap.containsKey(configEnum))
        {
            _configMap.put(configEnum, value);
        }
    }

    public boolean isUserDataExist()
    {
        return !getStringValue(ConfigEnum.USER_TOKEN).isEmpty();
    }

    /**
     * A missing key yields the text "null" through String.valueOf rather than a null reference.
     */
    public String getStringValue(ConfigEnum configEnum)
    {
        return String.valueOf(_configMap.get(configEnum));
    }

    public int getIntegerValue(ConfigEnum configEnum)
    {
        // Parses the string form: MAX_PLAYER_COUNT's default 3 becomes "3" and then 3, while
        // non-numeric text throws NumberFormatException.
        return Integer.valueOf(getStringValue(configEnum));
    }

    public boolean getBooleanValue(ConfigEnum configEnum)
    {
        // Boolean.valueOf returns true only for "true", ignoring case, so any other text,
        // including "null", gives false.
        return Boolean.valueOf(getStringValue(configEnum));
    }

    public void readSettings() throws IOException, ClassNotFoundException
    {
        // Without a context nothing is loaded and the current values stay in place.
        if(_context == null)
        {
            return;
        }
        File cacheFile = _context.getFileStreamPath(CACHE_FILE_NAME);
        if (cacheFile == null || !cacheFile.exists())
        {
            // create the file with the current values before reading it back
            writeSettings();
        }
        try
        {
        try (FileInputStream in = _context.openFileInput(CACHE_FILE_NAME);
             ObjectInputStream ois = new ObjectInputStream(in))
        {
            // The shared instance is replaced by the loaded object, so callers must call
            // getInstance again afterwards; the object this method ran on keeps its old values.
            _instance = (Config) ois.readObject();
            _instance._context = _context;
            // A file saved before a key existed lacks it: the key starts at its default.
            for (ConfigEnum configEnum : ConfigEnum.getAllConfigEnum())
            {
                _instance._configMap.putIfAbsent(configEnum, configEnum.getDefaultValue());
            }
            ois.close();
            in.close();
        }
        catch(Exception e)
        {
            // A file that cannot be read is deleted before the error is rethrown, so the next call
            // writes the current values instead of failing on the same file.
            cacheFile.delete();
            throw e;
        }
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    public void writeSettings() throws IOException
    {
        if(_context == null)
        {
            return;
        }
        File cacheFile = _context.getFileStreamPath(CACHE_FILE_NAME);
        if (!cacheFile.exists())
        {
            try
            {
                cacheFile = File.createTempFile(CACHE_FILE_NAME, null, _context.getCacheDir());
            }
            catch (IOException x)
            {
                cacheFile.delete();
            }
        }
        try
        {
            // MODE_PRIVATE replaces any earlier contents of the file with the current object.
            try (FileOutputStream out = _context.openFileOutput(CACHE_FILE_NAME, Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(out))
            {
                oos.writeObject(this);
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    public void clearLoginData() throws IOException
    {
        // USER_TOKEN's default is the empty string, so each user field is reset to empty. The two
        // mode flags are stored as the text false, which getBooleanValue reads as false.
        setValue(ConfigEnum.USER_TOKEN, ConfigEnum.USER_TOKEN.getDefaultValue().toString());
        setValue(ConfigEnum.USER_ROLE, ConfigEnum.USER_TOKEN.getDefaultValue().toString());
        setValue(ConfigEnum.USER_NAME, ConfigEnum.USER_TOKEN.getDefaultValue().toString());
        setValue(ConfigEnum.USER_REFRESH_TOKEN, ConfigEnum.USER_TOKEN.getDefaultValue().toString());
        setValue(ConfigEnum.USER_GUID, ConfigEnum.USER_TOKEN.getDefaultValue().toString());
        setValue(ConfigEnum.AGENT_RELOAD, Boolean.FALSE.toString());
        setValue(ConfigEnum.USER_IN_EXTERNAL_MODE, "false");
        writeSettings();
    }

    public boolean IsRegionAgent()
    {
        // True when either the region or the shop type equals "agent", ignoring case.
        return getStringValue(ConfigEnum.USER_REGION).equalsIgnoreCase(REGION_AGENT) ||
                getStringValue(ConfigEnum.USER_SHOP_TYPE).equalsIgnoreCase(REGION_AGENT);
    }
}
