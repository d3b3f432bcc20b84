package com.umeng.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which can't be had here: it only logs the session's pauses and
 * resumes.
 */
public final class a {
    public static void a(Context context) {
        Log.i("Analytics", "pause " + context.getPackageName());
    }

    public static void b(Context context) {
        Log.i("Analytics", "resume " + context.getPackageName());
    }
}
