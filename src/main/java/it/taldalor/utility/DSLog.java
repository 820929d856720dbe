/*
 * Wraps android.util.Log so that every level is dropped unless logging has been switched on with
 * setEnableLog; it starts switched off.
 */
package it.taldalor.utility;

import android.util.Log;

public class DSLog {
    /**
     * Static, so one setEnableLog call affects every caller in the process.
     */
    private static boolean LOG_ENABLED = false;

    public static void setEnableLog(boolean enableLog){
        LOG_ENABLED = enableLog;
    }

    public static void d(String TAG, String message){
        if(LOG_ENABLED)
            Log.d(TAG, message);
    }

    public static void e(String TAG, String message){
        if(LOG_ENABLED)
            Log.e(TAG, message);
    }

    public static void w(String TAG, String message){
        if(LOG_ENABLED)
            Log.w(TAG, message);
    }

    public static void i(String TAG, String message){
        if(LOG_ENABLED)
            Log.i(TAG, message);
    }

    public static void v(String TAG, String message){
        if(LOG_ENABLED)
            Log.v(TAG, message);
    }

    public static void wtf(String TAG, String message){
        if(LOG_ENABLED)
            Log.wtf(TAG, message);
    }
}
