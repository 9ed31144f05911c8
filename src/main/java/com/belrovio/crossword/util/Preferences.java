/*
 * Keeps the preference key names and typed read and write helpers over the app's default
 * SharedPreferences. The key constants are loaded from string resources during class
 * initialization through SuperActivity.context, so that field must be set before Preferences is
 * first used. Otherwise getString is called on null and class initialization fails. Each getter
 * and setter receives its own Context and takes a fresh default SharedPreferences from it.
 */
package com.belrovio.crossword.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrovio.crossword.R;
import com.belrovio.crossword.ui.activity.SuperActivity;

public class Preferences {

    /**
     * Read only once, when the class is initialized; later changes to SuperActivity.context are
     * not picked up here.
     */
    private static Context context = SuperActivity.context;

    /*
     * flags
     */
    public static final String KEY_DISPLAYED_WELCOME =
            context.getString(R.string.preference_key_displayed_welcome);

    /*
     * preferences
     */
    public static final String KEY_FULLSCREEN_ON =
            context.getString(R.string.preference_key_fullscreen_on);

    public static final String KEY_CHRONO_ON =
            context.getString(R.string.preference_key_chrono_on);

    public static final String KEY_DISPLAY_ERRORS =
            context.getString(R.string.preference_key_display_errors);

    public static final String KEY_MOVEMENT_STRATEGY =
            context.getString(R.string.preference_key_movement_type);

    public static final String KEY_USE_PEN =
            context.getString(R.string.preference_key_use_pen);

    public static final String KEY_ORIENTATION_LOCK =
            context.getString(R.string.preference_key_orientation_type);

    /**
     * Returns defaultValue when the key is absent; a value stored under the key with another type
     * makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        // commit writes to storage synchronously on the calling thread, and its success result is
        // not returned to the caller.
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static long getLongValue(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void setLongValue(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).commit();
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
