/* Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), not served by any registry:
   no push service; getRegistrationID returns a stable id of this install (derived from ANDROID_ID and
   the package, kept in shared preferences), never null, since LoginActivity loops until it has one. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.util.UUID;

public final class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";
    private static volatile boolean debug;
    private static volatile String cachedId;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        // Unlike JPush, init starts no push service and registers with no server here; it only
        // makes the id.
        String id = getRegistrationID(context);
        if (debug) {
            Log.d("JPushInterface", "init, registration id " + id);
        }
    }

    public static String getRegistrationID(Context context) {
        String id = cachedId;
        if (id != null) {
            return id;
        }
        synchronized (JPushInterface.class) {
            if (cachedId != null) {
                return cachedId;
            }
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = newId(app);
                prefs.edit().putString(KEY_ID, id).apply();
            }
            cachedId = id;
            return id;
        }
    }

    private static String newId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // no settings provider: fall back to a random seed below
        }
        if (androidId == null || androidId.isEmpty()) {
            androidId = UUID.randomUUID().toString();
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest((androidId + "/" + context.getPackageName()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return androidId;
        }
    }
}
