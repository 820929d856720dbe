/*
 * Runs the blocking connectivity check on its own thread and hands the result, through a Handler,
 * to the thread that built the object, so that thread needs a Looper.
 */
package it.taldalor.utility.network;

import android.content.Context;
import android.os.Handler;

public class AsyncNetworkCheck extends Thread {

    public interface AsyncNetworkEvents{
        void isConnected(boolean isConnected);
    }
    private AsyncNetworkEvents events;
    private Context context;
    private Handler handler;
    private volatile boolean interrupted = false;
    public AsyncNetworkCheck(Context context, AsyncNetworkEvents events){
        this.events = events;
        this.context = context;
        this.handler = new Handler();
    }
    @Override
    public void run() {
        final boolean connected = CheckNetworkConnection.isConnected(context);
        if (context != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!interrupted) events.isConnected(connected);
                }
            });
        }
        super.run();
    }

    /**
     * Removes a result still queued on the handler and sets the flag the posted Runnable checks,
     * so a result that has not yet been delivered is dropped.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        handler.removeCallbacksAndMessages(null);
        interrupted = true;
    }


}
