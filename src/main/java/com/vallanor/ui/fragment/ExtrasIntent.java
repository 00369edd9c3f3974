package com.vallanor.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Pair;

import java.io.Serializable;

/**
 * Builds the Intent a fragment opens a screen with, each Pair becoming one extra (its first is
 * the key). The same extras BaseActivity's openActivity(Class, Pair[]) sends, for the fragments'
 * static page starters.
 */
public final class ExtrasIntent {

    private ExtrasIntent() {
    }

    public static Intent of(Context context, Class<?> c, Pair[] pairs) {
        Intent intent = new Intent(context, c);
        if (pairs == null) {
            return intent;
        }
        for (Pair pair : pairs) {
            // A pair without a key or value adds nothing.
            if (pair == null || pair.first == null || pair.second == null) {
                continue;
            }
            String key = String.valueOf(pair.first);
            Object value = pair.second;
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
    }
}
