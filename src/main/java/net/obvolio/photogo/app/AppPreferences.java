/*
 * Wraps the app's default SharedPreferences in one shared instance with typed getters and setters
 * for the pro purchase flag, privacy consent, a cached home-content JSON string and four store
 * lists. Every setter writes through apply(), which updates the in-memory values at once and saves
 * to disk in the background.
 */
package net.obvolio.photogo.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    /**
     * Built when the class is first loaded. Its constructor reads MyApplication.getInstance(),
     * which is set only in MyApplication.onCreate, so this class must not be touched before that
     * runs.
     */
    private static AppPreferences instance = new AppPreferences();
    private SharedPreferences preferences;

    private AppPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public boolean isProPurchased() {
        return preferences.getBoolean("isProPurchased", false);
    }

    public void setProPurchased(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isProPurchased", value);
        editor.apply();
    }


    public boolean isPrivacyAccepted() {
        return preferences.getBoolean("isPrivacyAccepted", false);
    }

    public void setPrivacyAccepted(boolean value) {
        putBoolean("isPrivacyAccepted", value);
    }

    public void setHomeContentCache(String json) {
        putString("homeContentCache", json);
    }

    public String getHomeContentCache() {
        // Unset cache and store keys read back as "[]", the text of an empty JSON array, so
        // parsing an unset value as JSON yields an empty array.
        return preferences.getString("homeContentCache", "[]");
    }

    public String getBackgroundsStoreIn() {
        return preferences.getString("backgrounds_store_in", "[]");
    }

    public String getFiltersStoreIn() {
        return preferences.getString("filters_store_in", "[]");
    }

    public String getOverlaysStoreIn() {
        return preferences.getString("overlays_store_in", "[]");
    }

    public String getStickersStoreIn() {
        return preferences.getString("stickers_store_in", "[]");
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
