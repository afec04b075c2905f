/*
 * Reads and writes one string, "cal_state", in the private "cal_pref" preferences file. Both calls
 * open that file through the same helper.
 */
package com.zalrino.app.user.mycallibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores whether the calendar takes taps: "false" makes CalendarView2 ignore them.
 */
public class SPreference {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cal_pref", Context.MODE_PRIVATE);
    }

    public static void setCalState(Context context, String state) {
        prefs(context).edit().putString("cal_state", state).apply();
    }

    public static String getCalState(Context context) {
        // Until setCalState has been called, the state reads as "true".
        return prefs(context).getString("cal_state", "true");
    }
}
