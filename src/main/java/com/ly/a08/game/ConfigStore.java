/*
 * Persists two integer counters and one long timestamp in the app-private "config"
 * SharedPreferences. Each setter writes through a single shared Editor and commits at once, and
 * each getter returns 0 for a key never written.
 */
package com.ly.a08.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 时间管理器
 */
public final class ConfigStore {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public ConfigStore(Context context) {
        preferences = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // One editor serves every setter; commit writes synchronously, so each setter returns only
        // after its value is stored.
        editor = preferences.edit();
    }

    public final int getTimeOpen() {
        return preferences.getInt("m_timeOpen", 0);
    }

    public final void setTimeOpen(int opentimes) {
        editor.putInt("m_timeOpen", opentimes);
        editor.commit();
    }

    public final void setTime(long curTime) {
        editor.putLong("time", curTime);
        editor.commit();
    }

    public final int getTimeOpen1() {
        return preferences.getInt("m_timeOpen1", 0);
    }

    public final void setTimeOpen1(int opentimes) {
        editor.putInt("m_timeOpen1", opentimes);
        editor.commit();
    }

    public final long getTime() {
        return preferences.getLong("time", 0);
    }
}
