/*
 * Each broadcast it receives becomes an in-app LocalBroadcastManager broadcast with action
 * FILTER_ACTION_CONNECTIVITY, carrying the current connectivity as a boolean extra under
 * ARGS_CONNECTIVITY.
 */
package it.taldalor.utility.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import it.taldalor.utility.DSLog;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    public static final String FILTER_ACTION_CONNECTIVITY = "FILTER_ACTION_CONNECTIVITY";
    public static final String ARGS_CONNECTIVITY = "ARGS_CONNECTIVITY";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The incoming intent is not read. The flag comes fresh from the system's active-network
        // state, with no HTTP probe.
        boolean isConnected = CheckNetworkConnection.isNetworkConnected(context);
        DSLog.e(TAG, "onReceive " + isConnected);
        Intent intentBroadcast = new Intent(FILTER_ACTION_CONNECTIVITY);
        intentBroadcast.putExtra(ARGS_CONNECTIVITY, isConnected);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

    }
}
