package com.app.blogpress.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's settings: the list style ("small", "large" or "title-overlay") that picks a post
 * row's image.
 */
public class Settings {

    private static final String KEY_LIST_STYLE = "list_style";

    private final SharedPreferences preferences;

    Settings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getListStyle() {
        return preferences.getString(KEY_LIST_STYLE, "small");
    }

    public void setListStyle(String style) {
        preferences.edit().putString(KEY_LIST_STYLE, style).apply();
    }
}
