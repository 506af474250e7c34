package com.bumptech.glide;

import android.content.SharedPreferences;

/** Holds the app's preferences; MainActivity sets them once per process. */
public final class e {
    public static SharedPreferences a;
}
