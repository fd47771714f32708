// Stand-in for the JPush client's JPushInterface: no push service here; init gives this install a
// stable random registration id, kept in SharedPreferences, for the app to bind to its user.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    private static final String PREFS_NAME = "JPushStandIn";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private JPushInterface() {
    }

    /** No service runs here to log anything, so the flag changes nothing. */
    public static void setDebugMode(boolean debug) {
    }

    /** Registers this install: the first call makes the id, later calls keep it. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
    }

    /** The id init made, or "" before init has run. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
