/*
 * Keeps the premium flag in a private shared-preferences file named "castpad".
 */
package com.zentazo.drawcast;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final String PREFERENCES_NAME = "castpad";
    private static final String HAS_PREMIUM = "has_premium";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getHasPremium(Context context) {
        // Reads false until setHasPremium has stored a value.
        return getPreferences(context).getBoolean(HAS_PREMIUM, false);
    }

    public static void setHasPremium(Context context, boolean hasPremium) {
        // apply writes to disk in the background, but the new value is visible to getHasPremium at
        // once.
        getPreferences(context).edit().putBoolean(HAS_PREMIUM, hasPremium).apply();
    }
}
