package it.taldalor.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install: made once as a random UUID and kept in the preferences, so the server
 * can bind logins and purchases to it.
 */
public class UUIDHandler {

    private static final String PREFS = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
