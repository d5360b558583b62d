/*
 * Keeps the first-launch flag, a menu-mode string and several category lists in the "config"
 * SharedPreferences. writeItems stores each list as a JSON array string of objects with id, name,
 * type and url, and readItems rebuilds CategoryItem objects from that string, so the two must use
 * the same field names. Writes go through apply, which updates the in-memory values at once and
 * saves to disk in the background.
 */
package com.app.blogpress.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import models.CategoryItem;

/**
 * The app's preference store: first launch, and the categories, featured categories, custom menu
 * and menu mode that the splash screen loads.
 */
public class PrefManager {

    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_CATEGORIES = "categories";
    private static final String KEY_FEATURED_CATEGORIES = "featured_categories";
    private static final String KEY_CUSTOM_MENU = "custom_menu";
    private static final String KEY_MENU_MODE = "menu_mode";

    private final SharedPreferences preferences;

    PrefManager(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
        // is stored.
        return preferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        preferences.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    /**
     * Null until a list was stored.
     */
    public List<CategoryItem> getCategories() {
        return readItems(KEY_CATEGORIES);
    }

    public void setCategories(List<CategoryItem> items) {
        writeItems(KEY_CATEGORIES, items);
    }

    public void setFeaturedCategories(List<CategoryItem> items) {
        writeItems(KEY_FEATURED_CATEGORIES, items);
    }

    public List<CategoryItem> getCustomMenu() {
        return readItems(KEY_CUSTOM_MENU);
    }

    public void setCustomMenu(List<CategoryItem> items) {
        writeItems(KEY_CUSTOM_MENU, items);
    }

    public String getMenuMode() {
        // Returns an empty string, not null, when no mode was stored.
        return preferences.getString(KEY_MENU_MODE, "");
    }

    public void setMenuMode(String menuMode) {
        preferences.edit().putString(KEY_MENU_MODE, menuMode).apply();
    }

    private void writeItems(String key, List<CategoryItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (CategoryItem item : items) {
                // The title is stored under "name", and readItems reads "name" back into the
                // title. A null url drops the "url" key from the object, and readItems then
                // restores it as null.
                array.put(new JSONObject().put("id", item.getId()).put("name", item.getTitle())
                        .put("type", item.getType()).put("url", item.getUrl()));
            }
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so nothing is saved for that key on failure.
            throw new IllegalStateException(e);
        }
        preferences.edit().putString(key, array.toString()).apply();
    }

    private List<CategoryItem> readItems(String key) {
        String stored = preferences.getString(key, null);
        // A key that was never written gives null, while a stored empty list gives an empty list,
        // so callers can tell the two apart.
        if (stored == null) {
            return null;
        }
        List<CategoryItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CategoryItem item = new CategoryItem();
                // id, name and type are read with getString, so a missing one throws; url uses
                // optString with a null default.
                item.setId(object.getString("id"));
                item.setTitle(object.getString("name"));
                item.setType(object.getString("type"));
                item.setUrl(object.optString("url", null));
                items.add(item);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }
}
