/*
 * Wraps a SharedPreferences store with typed save and get helpers; subclasses must assign
 * mSharedPreferences and edit first, since every method goes through them. Each save commits at
 * once, so the write finishes before the method returns. Shorts, doubles, byte arrays and objects
 * are kept as strings and must be read back with the matching getter here.
 */
package com.torlaren.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.torlaren.utils.JsonUtil;

public abstract class AbstractConfig {
	protected SharedPreferences mSharedPreferences;
	protected SharedPreferences.Editor edit = null;
	protected Context mContext;

	protected AbstractConfig(Context context) {
		this.mContext = context;
	}

	public void saveString(String key, String content) {
		edit.putString(key, content);
		edit.commit();
	}

	public void saveInt(String key, int content) {
		edit.putInt(key, content);
		edit.commit();
	}

	public void saveBoolean(String key, Boolean content) {
		edit.putBoolean(key, content);
		edit.commit();
	}

	public void saveBytes(String key, byte[] content) {
		// NO_WRAP yields one line of Base64 text, which getByte decodes with the same flag.
		saveString(key, new String(Base64.encode(content, Base64.NO_WRAP)));
	}

	public void saveShort(String key, short content) {
		// Kept as text, e.g. 12 becomes "12", so getInt cannot read it back; use getShort.
		saveString(key, String.valueOf(content));
	}

	public void saveLong(String key, long content) {
		edit.putLong(key, content);
		edit.commit();
	}

	public void saveFloat(String key, float content) {
		edit.putFloat(key, content);
		edit.commit();
	}

	public void saveDouble(String key, double content) {
		saveString(key, String.valueOf(content));
	}

	public String getString(String key, String defaultValue) {
		return mSharedPreferences.getString(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return mSharedPreferences.getInt(key, defaultValue);
	}

	public boolean getBoolean(String key, Boolean defaultValue) {
		return mSharedPreferences.getBoolean(key, defaultValue);
	}

	public byte[] getByte(String key, byte[] defaultValue) {
		try {
			// Any decoding failure is printed and defaultValue is returned instead.
			return Base64.decode(getString(key, "").getBytes(),
					Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public short getShort(String key, Short defaultValue) {
		try {
			// Text that does not parse as a short, including an absent key, throws here and yields
			// defaultValue.
			return Short.valueOf(getString(key, ""));
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}
	public long getLong(String key, Long defaultValue) {
		return mSharedPreferences.getLong(key, defaultValue);
	}

	public float getFloat(String key, Float defaultValue) {
		return mSharedPreferences.getFloat(key, defaultValue);
	}

	public double getDouble(String key, Double defaultValue) {
		try {
			return Double.valueOf(getString(key, ""));
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public void saveObject(String key, Object content) {
		try {
			// If JSON conversion fails the error is printed and nothing is stored.
			saveString(key, JsonUtil.jsonFromObject(content));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T> T getObject(String key, Class<T> clzz) {
		try {
			// Unlike the typed getters, any failure here gives null, not a caller default.
			return JsonUtil.objectFromJson(getString(key, ""), clzz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void delete(String key) {
		edit.remove(key);
		edit.commit();
	}

	public void delete(String... key) {
		// Each key is removed and committed separately, so N keys cost N commits.
		for (String string : key) {
			delete(string);
		}
	}

	public void clear() {
		edit.clear();
		edit.commit();
	}

}
