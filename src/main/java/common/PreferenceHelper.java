/*
 * Writes one string into the default shared preferences; apply() commits it in memory and saves it
 * to disk asynchronously.
 */
package common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes to the app's shared preferences.
 */
public class PreferenceHelper {
    public static void putString(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
