package app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings (session token, company and user ids, permission flags) in
 * one SharedPreferences file. Every value is stored as text.
 */
public class DataSaving {

    public static final String PREFS_NAME = "RaoTradersRetailPrefs";
    private static final String KEY_IS_LOGIN = "is_login";

    public DataSaving() {
    }

    private SharedPreferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        return (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored text for key, or "" when nothing is stored under it.
     */
    public String getPrefValue(Context context, String key) {
        String value = getPreferences(context).getString(key, "");
        return value == null ? "" : value;
    }

    public void setPrefValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }


    public void setIsLogin(Context context, boolean isLogin) {
        getPreferences(context).edit().putBoolean(KEY_IS_LOGIN, isLogin).apply();
    }
}
