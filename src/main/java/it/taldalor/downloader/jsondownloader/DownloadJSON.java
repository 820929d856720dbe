package it.taldalor.downloader.jsondownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import it.taldalor.downloader.jsondownloader.inferfaces.IObjParser;
import it.taldalor.downloader.jsondownloader.inferfaces.IParser;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.network.NetworkUtility;

import java.util.HashMap;

/**
 * POST on its own thread, with no cache. The body goes through the IObjParser and the IParser is
 * called back on the main thread: parseCompleted with the parsed object (even when its status is
 * KO), parseError(true) on an empty body, parseError(false) when the body does not parse.
 */
public class DownloadJSON extends Thread {

    private static final String TAG = "DownloadJSON";

    private final String url;
    private final HashMap<String, String> params;
    private final IObjParser<?> objParser;
    private IParser iParser;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadJSON(Context context, String url, HashMap<String, String> params, IObjParser<?> objParser) {
        this.url = url;
        this.params = params;
        this.objParser = objParser;
    }

    public void setiParser(IParser iParser) {
        this.iParser = iParser;
    }

    @Override
    public void run() {
        DSLog.d(TAG, "Url chiamata: " + url);
        String response = NetworkUtility.post(url, params);
        if ("".equals(response)) {
            sendError(true);
            return;
        }
        final Object result;
        try {
            result = objParser.parse(response);
        } catch (Exception e) {
            DSLog.e(TAG, "Errore durante il parse della risposta " + response);
            sendError(false);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                iParser.parseCompleted(result);
            }
        });
    }

    private void sendError(final boolean netError) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                iParser.parseError(netError);
            }
        });
    }
}
