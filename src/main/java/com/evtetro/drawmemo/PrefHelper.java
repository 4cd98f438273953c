/*
 * Static helpers over the app's default SharedPreferences, used by the activities here. Writes use
 * apply, so they return before the value reaches disk. Reads supply a fallback when the key is
 * absent.
 */
package com.evtetro.drawmemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefHelper
{
	public static void saveBoolean(Context context, String key, boolean bool)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, bool);
		editor.apply();
	}

	public static void saveInt(Context context, String key, int data)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, data);
		editor.apply();
	}

	/**
	 * A missing key counts as enabled, so features read this way are on until turned off.
	 */
	public static boolean isEnabled(Context context, String key)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, true);
	}

	public static boolean getBoolean(Context context, String key, boolean def)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, def);
	}

	/**
	 * Returns 0 when absent; for example, the background position starts at 0 on first launch.
	 */
	public static int getInt(Context context, String key)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, 0);
	}

	public static int getIntWithDefault(Context context, String key, int defaultValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, defaultValue);
	}
}
