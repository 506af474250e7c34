package com.brivinex.screenrecorder;

import android.content.SharedPreferences;

/** Holds the app's preferences; MainActivity sets them once per process. */
public final class PreferenceUtil {
    public static SharedPreferences mPref;
}
