// Stand-in for PreferencesStorageInterface of the MaterialSettings library (com.kenumir.materialsettings): keeps the
// values in the SharedPreferences file "<package>_materialsettings".
package com.kenumir.materialsettings.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStorageInterface extends StorageInterface {
    private final SharedPreferences prefs;

    public PreferencesStorageInterface(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_materialsettings", Context.MODE_PRIVATE);
    }

    @Override
    public void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean load(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
