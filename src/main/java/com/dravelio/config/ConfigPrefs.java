/*
 * Wraps one private SharedPreferences file, "my_glasses_config", in a lazily created singleton
 * whose getters read values and whose setters write and commit at once.
 */
package com.dravelio.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelio.app.AppContext;

public class ConfigPrefs {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public static volatile ConfigPrefs instance;

    /**
     * The instance is built once under the class lock, and AppContext must already hold a context
     * before the first call.
     */
    public static ConfigPrefs getInstance() {
        if (instance == null) {
            Context context = AppContext.getContext();
            if (instance == null) {
                synchronized (ConfigPrefs.class) {
                    if (instance == null) {
                        ConfigPrefs configPrefs = new ConfigPrefs();
                        configPrefs.prefs = context.getSharedPreferences("my_glasses_config", Context.MODE_PRIVATE);
                        // All put and clear calls share this one editor.
                        configPrefs.editor = configPrefs.prefs.edit();
                        instance = configPrefs;
                    }
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void clear() {
        // Removes every key in the file, not only the keys this class writes.
        editor.clear().commit();
    }

    public void putInt(String key, int value) {
        // commit writes synchronously on the calling thread, and its success result is dropped.
        editor.putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }


}
