package com.google.android.spotlightstories.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.spotlightstories.StoryPlayer;

import java.util.Map;

public class Prefs {
  private static final String TAG = "GSS-" + Prefs.class.getSimpleName();
  /**
   * Returns the preference value for "name". Returns null if 'name'
   * is not set
   * name : key to lookup
   * return: the value of the key or null (if not set)
   */
  public static String get(String name) {
    return get(name, null);
  }

  public static Map<String,?> getAll() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    return settings.getAll();
  }

  /**
   * Returns the preference value for "name". Returns defValue
   * if 'name' is not set
   * name : key to lookup
   * return: the value of the key or defValue (if not set)
   */
  public static String get(String name, String defValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    return settings.getString(name, defValue);
  }

  /**
   * Returns the preference value for "name". Returns defValue
   * if 'name' is not set
   * name : key to lookup
   * defValue : default value to return if the preference is not set
   * return: the value of the key or defValue (if not set)
   */
  public static boolean get(String name, boolean defValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    boolean retval = defValue;
    try {
      retval = settings.getBoolean(name, defValue);
    } catch (Exception e) {
      //TODO should really type the returned object as a string so that we know this is actually something we want to try
      retval = Boolean.parseBoolean(settings.getString(name, Boolean.toString(defValue)));
    }
    return retval;
  }

  /**
   * Returns the preference value for "name". Returns defValue
   * if 'name' is not set
   * name : key to lookup
   * defValue : default value to return if the preference is not set
   * return: the value of the key or defValue (if not set)
   */
  public static long get(String name, long defValue) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    long retval = defValue;
    try {
      retval = settings.getLong(name, defValue);
    } catch (Exception e) {
      //TODO should really type the returned object as a string so that we know this is actually something we want to try
      retval = Long.parseLong(settings.getString(name, Long.toString(defValue)));
    }
    return retval;
  }

  /**
   * Sets the preference with key = "name" to the  string value "value"
   * name : the key to store into
   * value : the string to store
   */
  public static void put(String name, String value) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(name, value);
    editor.commit();
  }

  /**
   * Sets the preference with key = "name" to the  boolean value "value"
   * name : the key to store into
   * value : the boolean to store
   */
  public static void put(String name, boolean value) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(name, value);
    editor.commit();
  }

  /**
   * Sets the preference with key = "name" to the  long value "value"
   * name : the key to store into
   * value : the long to store
   */
  public static void put(String name, long value) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(name, value);
    editor.commit();
  }

  /**
   * Determines if a preference object exists for this preference
   * name: the key to look up
   * return: true if the preference object exists -- false if not
   */
  public static boolean contains(String name) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    return settings.contains(name);
  }

  /**
   * Removes the preference 'name'
   * name : the key to remove
   */
  public static void remove(String name) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    SharedPreferences.Editor editor = settings.edit();
    editor.remove(name);
    editor.commit();
  }

  public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener prefsChangedListener) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    settings.registerOnSharedPreferenceChangeListener(prefsChangedListener);
  }

  public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener prefsChangedListener) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(StoryPlayer.getContext());
    settings.unregisterOnSharedPreferenceChangeListener(prefsChangedListener);
  }
}
