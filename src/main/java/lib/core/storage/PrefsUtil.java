/*
 * Wraps one SharedPreferences instance, opened once under CacheStore's file name and kept for the
 * process. put picks the typed editor call from the value's runtime type and writes asynchronously
 * with apply. getBoolean and getString read through getAll, so they accept a value stored under
 * any type rather than throwing on a type mismatch.
 */
package lib.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ssm.mvp.util.CacheStore;

import java.util.Set;

/**
 * Typed access to the screens' preferences file (the same file CacheStore uses).
 */
public class PrefsUtil {

    private static PrefsUtil _instance;

    private final SharedPreferences _prefs;

    private PrefsUtil(Context context) {
        // Using the application context means the singleton holds no activity; later getInstance
        // calls ignore their context argument.
        _prefs = context.getApplicationContext().getSharedPreferences(CacheStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsUtil getInstance(Context context) {
        if (_instance == null) {
            _instance = new PrefsUtil(context);
        }
        return _instance;
    }

    /** Stores value by its type; null removes the key. Other types are stored as text. */
    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = _prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // For example, a Double 2.5 is stored as the string "2.5" and reads back as a string,
            // not as a number.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = _prefs.getAll().get(key);
        // A stored Boolean is returned as is; any other stored type is parsed from its text, so
        // "true" gives true while 1 or "yes" give false. Only a missing key returns defaultValue.
        return value instanceof Boolean ? (Boolean) value : value != null ? Boolean.parseBoolean(String.valueOf(value)) : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = _prefs.getAll().get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * apply writes the removal asynchronously; a read right after already misses the key.
     */
    public void remove(String key) {
        _prefs.edit().remove(key).apply();
    }
}
