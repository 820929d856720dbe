/*
 * Fetches JSON by POST and parses it into an IParsable of the requested class, with three modes
 * that differ in how a disk copy of the response is used. call is network only: nothing is read
 * from or written to the cache. callRetry posts first, saves a parsable reply and falls back to
 * the stored copy, while callCached tries the stored copy before the network. All modes share one
 * private call whose two flags pick these steps, and the cache file for a request is named from
 * hashes of its URL and parameters inside a folder under the app's files directory.
 */
package it.taldalor.downloader.jsondownloader;

import android.content.Context;

import it.taldalor.solladex.models.objects.IParsable;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHandler {

    private static final String TAG = "CallHandler";


    /**
     * Network only; a failure gives null even if an older cached copy exists.
     */
    public static <T extends IParsable> T call(Context c, String link, HashMap<String, String> params, Class<T> objectClass) {
        return call(c, link, params, objectClass, false, true);
    }

    public static <T extends IParsable> T callRetry(Context c, String link, HashMap<String, String> params, Class<T> objectClass) {
        return call(c, link, params, objectClass, false, false);
    }

    public static <T extends IParsable> T callCached(Context c, String link, HashMap<String, String> params, Class<T> objectClass) {
        return call(c, link, params, objectClass, true, false);
    }


    private static <T extends IParsable> T call(Context c, String link, HashMap<String, String> params, Class<T> objectClass, boolean callCache, boolean onlyNetwork) {

        // Computed in every mode, so the cache folder gets created even for network-only calls.
        File fileCall = getFileCall(c, link, params);
        T result = null;
        // Logs the URL and the whole parameter map, including any values they carry.
        DSLog.d(TAG, "Url chiamata: " + link);
        DSLog.d(TAG, "Parametri: " + params);
        //Parso direttamente quello in cache se ne è presente uno e non ci interessa l'ultima versione
        if (callCache && fileCall != null && fileCall.exists()) {
            String response = readCachefile(fileCall);
            result = parseObject(response, objectClass);
        }
        //Provo a chiamare in rete nel caso in cui in cache non avessi niente o in cache non avessi un file funzionante
        if (result == null) {
            String response = NetworkUtility.post(link, params);
            if (response != null && !"".equals(response)) {
                result = parseObject(response, objectClass);

                // Saving is skipped in network-only mode and for responses that do not parse, so
                // the cache only holds parsable replies.
                if (!onlyNetwork && result != null) {
                    saveCacheFile(fileCall, response);
                }
            }

            //se non ho trovato niente in rete provo a cercare in cache il file
            if (!onlyNetwork && result == null) {
                String response_cache = readCachefile(fileCall);
                result = parseObject(response_cache, objectClass);
            }
        }


        return result;
    }


    /**
     * T must have an accessible no-argument constructor; parseJson's return value is cast
     * unchecked to T. A JSON, instantiation, access or null-pointer failure is logged along with
     * the full response and gives null.
     */
    private static <T extends IParsable> T parseObject(String response, Class<T> objectClass) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            T t = objectClass.newInstance();
            return (T) t.parseJson(jsonObject);
        } catch (JSONException | InstantiationException | IllegalAccessException | NullPointerException e) {
            DSLog.e(TAG, "Errore durante il parse di " + objectClass.getSimpleName() + " response " + response);
            return null;
        }

    }

    private static File getFileCall(Context c, String link, HashMap<String, String> params) {

        File folderCache = getFolderCache(c);

        // Without params the file name is one MD5 digest of the link; with params a second digest
        // of params.toString() is appended.
        String fileName = Utility.MD5(link);

        if (params != null) {
            fileName += Utility.MD5(params.toString());
        }


        File file = null;

        if (folderCache != null) {
            String pathFile = folderCache.getAbsolutePath() + "/" + fileName;
            file = new File(pathFile);
        }

        return file;
    }

    public static void clearCache(Context c) {
        // Deletes the whole folder; the next getFolderCache call recreates it.
        FileUtility.deleteFileOrFolder(getFolderCache(c));
    }

    /**
     * Null when the folder is missing and cannot be created; getFileCall then returns null and
     * saving becomes a no-op.
     */
    private static File getFolderCache(Context c) {
        String pathFolder = c.getFilesDir().getAbsolutePath() + "/cache/";
        File file = new File(pathFolder);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        return file;
    }

    private static boolean saveCacheFile(File fileCache, String response) {
        // la cartella di cache potrebbe non essere disponibile
        if (fileCache == null) {
            return false;
        }
        // The boolean result is ignored by call.
        return FileUtility.writeStringAsFile(response, fileCache.getAbsolutePath());
    }

    /**
     * A read error is logged and becomes null, which parseObject turns into a null result.
     */
    private static String readCachefile(File fileCache) {
        String content;

        try {
            content = FileUtility.readFromFile(fileCache);
        } catch (IOException e) {
            DSLog.e(TAG, "Errore durante la lettura del file in cache " + fileCache.getAbsolutePath());
            content = null;
        }
        return content;
    }

}
