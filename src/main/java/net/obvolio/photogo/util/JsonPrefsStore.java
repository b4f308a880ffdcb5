package net.obvolio.photogo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The stored-item lists: JSON arrays kept as strings in the default preferences under
 * "<store type>_store_in".
 */
public class JsonPrefsStore {

    public static void saveString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Takes every entry whose key_id is keyId out of "<storeType>_store_in".
     */
    public static void removeEntry(Context context, String storeType, String keyId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = storeType + "_store_in";
        try {
            JSONArray store = new JSONArray(preferences.getString(key, "[]"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < store.length(); i++) {
                if (!keyId.equals(store.getJSONObject(i).optString("key_id")))
                    kept.put(store.get(i));
            }
            saveString(context, key, kept.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
