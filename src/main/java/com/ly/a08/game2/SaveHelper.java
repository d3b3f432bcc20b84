/*
 * Stores a Saveable's text under a key in the Save preferences and restores it. load leaves the
 * object untouched when the key holds no text.
 */
package com.ly.a08.game2;

import android.content.SharedPreferences;

import com.ly.a08.MainActivity;

public final class SaveHelper {
    public static final void save(String key, Saveable s) {
        SharedPreferences keyValues = MainActivity.getPrefs("Save");
        SharedPreferences.Editor editor = keyValues.edit();
        editor.putString(key, s.serialize());
        // commit writes before returning.
        editor.commit();
        System.gc();
    }

    public static final void load(String key, Saveable s) {
        SharedPreferences keyValues = MainActivity.getPrefs("Save");
        String buffer = keyValues.getString(key, "");
        if (buffer.length() > 0) {
            s.deserialize(buffer);
            System.gc();
        }
    }
}
