package com.didi.sdk.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.util.Base64;

import com.didi.sdk.store.util.ParcelableUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A named key-value store: values are kept in memory and saved to SharedPreferences of the same
 * name. Strings and longs are read back as String, Parcelables as the byte[] of their parcel
 * (kept in a second file, name + ".bytes"). The files are opened with the first non-null context
 * given; before that, values live in memory only.
 */
public class BaseStore {

    private final String mName;
    private final Map<String, Object> mCache = new HashMap<String, Object>();
    private SharedPreferences mPreferences;
    private SharedPreferences mBytesPreferences;

    public BaseStore(String name) {
        mName = name;
    }

    /**
     * A null value removes the key.
     */
    public synchronized void putAndSave(Context context, String key, String value) {
        mCache.put(key, value);
        open(context);
        if (mPreferences != null) {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    public synchronized void putAndSave(Context context, String key, long value) {
        putAndSave(context, key, String.valueOf(value));
    }

    public synchronized void putAndSave(Context context, String key, Parcelable value) {
        byte[] bytes = value == null ? null : ParcelableUtil.marshall(value);
        mCache.put(key, bytes);
        open(context);
        if (mBytesPreferences != null) {
            mBytesPreferences.edit()
                    .putString(key, bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP))
                    .apply();
        }
    }

    /**
     * A String, a byte[] (for a saved Parcelable) or null when the key holds nothing.
     */
    public synchronized Object getInner(Context context, String key) {
        if (mCache.containsKey(key)) {
            return mCache.get(key);
        }
        open(context);
        Object value = null;
        if (mPreferences != null) {
            value = mPreferences.getString(key, null);
            if (value == null) {
                String encoded = mBytesPreferences.getString(key, null);
                if (encoded != null) {
                    value = Base64.decode(encoded, Base64.NO_WRAP);
                }
            }
            // Only what was read from the files is remembered, so a later context can still load.
            mCache.put(key, value);
        }
        return value;
    }

    /**
     * Removes one key from memory and from both files.
     */
    public synchronized void clearAll(String key) {
        mCache.remove(key);
        if (mPreferences != null) {
            mPreferences.edit().remove(key).apply();
            mBytesPreferences.edit().remove(key).apply();
        }
    }

    private void open(Context context) {
        if (mPreferences == null && context != null) {
            mPreferences = context.getSharedPreferences(mName, Context.MODE_PRIVATE);
            mBytesPreferences = context.getSharedPreferences(mName + ".bytes", Context.MODE_PRIVATE);
        }
    }
}
