/*
 * Wraps one private SharedPreferences file of the given name, holding strings only. Every write
 * commits synchronously, and setProperties puts all pairs through one editor and one commit, so
 * the batch is written together.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefUtils {

    private final SharedPreferences prefs;

    public SharedPrefUtils(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getProperty(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setProperty(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void setProperties(Map<String, String> keyValues) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }
}
