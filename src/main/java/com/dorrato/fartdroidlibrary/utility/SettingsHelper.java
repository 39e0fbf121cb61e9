/*
 * Static helpers that read and write typed values by key in one private SharedPreferences file.
 * Every setter commits synchronously, so the value is stored when the setter returns.
 */
package com.dorrato.fartdroidlibrary.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one SharedPreferences file.
 */
public class SettingsHelper {

	private static final String SETTINGS_FILE = "settings";

	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getSettings(context).getBoolean(key, defaultValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		// commit blocks until the write is done, unlike apply.
		getSettings(context).edit().putBoolean(key, value).commit();
	}

	public static void setInt(Context context, String key, int value) {
		getSettings(context).edit().putInt(key, value).commit();
	}

	/**
	 * defaultValue must be non-null: it is unboxed to a long for the lookup.
	 */
	public static Long getLong(Context context, String key, Long defaultValue) {
		return getSettings(context).getLong(key, defaultValue);
	}

	public static void setLong(Context context, String key, long value) {
		getSettings(context).edit().putLong(key, value).commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getSettings(context).getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		getSettings(context).edit().putString(key, value).commit();
	}
}
