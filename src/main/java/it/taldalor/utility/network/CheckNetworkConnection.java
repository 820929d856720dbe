/*
 * Decides whether the device is online by combining the system's active-network state with an HTTP
 * POST to a fixed URL, which must return a non-empty body.
 */
package it.taldalor.utility.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.taldalor.Params;
import it.taldalor.utility.DSLog;

public class CheckNetworkConnection extends Thread implements Runnable {
    private static final String TAG = CheckNetworkConnection.class.getSimpleName();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        DSLog.d(TAG, "Network connected " + connected);
        return connected;
    }

    public static boolean isNetworkAvailable() {
        final String response = NetworkUtility.post(Params.URL_KABOTO);
        return !"".equals(response);
    }

    /**
     * The remote probe runs first and short-circuits, so the system check is skipped when the
     * probe fails. The probe can block for up to the post timeouts, so call this off the UI
     * thread.
     */
    public static boolean isConnected(Context context) {
        return isNetworkAvailable() && isNetworkConnected(context);
    }
}
