/*
 * Fetches a JSON response by POST and turns it into an object of the requested class, keeping the
 * last response that parsed for each call on disk so it can stand in when the network gives
 * nothing usable. Both public entry points go through call, which sets the order of cache read,
 * network post and cache fallback. File naming, folder handling and file I/O are static helpers
 * that share one folder under the app's files directory.
 */
package it.taldalor.downloader.jsondownloader;

import android.content.Context;

import it.taldalor.solladex.models.objects.IParsable;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallCache {


    /**
     * Network first: posts, stores a response that parses, and reads the cached copy only when the
     * post yields nothing usable.
     */
    public static <T> T callRetry(Context context, String url, HashMap<String, String> params, Class<T> objectClass) {
        return call(context, url, params, objectClass, false);
    }

    /**
     * Cache first: a stored response that parses is returned without any network traffic,
     * otherwise this behaves like callRetry.
     */
    public static <T> T callCached(Context context, String url, HashMap<String, String> params, Class<T> objectClass) {
        return call(context, url, params, objectClass, true);
    }


    private static <T> T call(Context c, String link, HashMap<String, String> params, Class<T> objectClass, boolean useCache) {

        // Null when the cache folder cannot be created, in which case nothing is saved and the
        // fallback read below is handed null.
        File fileCall = getFileCall(c, link, params);

        T result = null;
        //Parso direttamente quello in cache se ne è presente uno e non ci interessa l'ultima versione
        if (useCache && fileCall != null && fileCall.exists()) {
            String response = readCachefile(fileCall);
            result = parseObject(response, objectClass);
        }
        //Provo a chiamare in rete nel caso in cui in cache non avessi niente o in cache non avessi un file funzionante
        if (result == null) {
            String response = NetworkUtility.post(link, params);
            if (response != null && !"".equals(response)) {
                result = parseObject(response, objectClass);
                // Only parsable responses are written, so a good cached copy is never overwritten
                // by one that cannot be parsed.
                if (result != null) {
                    saveCacheFile(fileCall, response);
                }
            }

            //se non ho trovato niente in rete provo a cercare in cache il file
            if (result == null) {
                // In cached mode with an unparsable cache file this rereads the same file, so the
                // result stays null.
                result = parseObject(readCachefile(fileCall), objectClass);
            }
        }


        return result;
    }


    /**
     * objectClass needs an accessible no-argument constructor and must implement IParsable, since
     * a failed cast is not among the caught exceptions. The value returned is whatever parseJson
     * gives, cast to T unchecked; any caught exception prints a stack trace and yields null.
     */
    private static <T> T parseObject(String response, Class<T> objectClass) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            IParsable parsable = (IParsable) objectClass.newInstance();
            return (T) parsable.parseJson(jsonObject);
        } catch (JSONException | InstantiationException | IllegalAccessException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }

    }

    private static File getFileCall(Context c, String link, HashMap<String, String> params) {

        File folderCache = getFolderCache(c);

        // The name is MD5(link) when params is null, otherwise MD5(link) followed by
        // MD5(params.toString()), so one URL with different parameters maps to different files.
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

    /**
     * Removes the whole folder; getFolderCache recreates it on the next call.
     */
    public static void clearCache(Context c) {
        FileUtility.deleteFileOrFolder(getFolderCache(c));
    }

    /**
     * Returns null instead of a path when the folder is missing and mkdirs fails, and getFileCall
     * passes that null on.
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


    /**
     * METODI PER LA GESTIONE DEI FILE
     */

    private static boolean saveCacheFile(File fileCache, String response) {
        // la cartella di cache potrebbe non essere disponibile
        if (fileCache == null) {
            return false;
        }
        // Callers ignore this boolean, so a failed write only means there is no fallback copy
        // later.
        return FileUtility.writeStringAsFile(response, fileCache.getAbsolutePath());
    }

    /**
     * An IOException becomes null, which parseObject then turns into a null result.
     */
    private static String readCachefile(File fileCache) {
        String content;

        try {
            content = FileUtility.readFromFile(fileCache);
        } catch (IOException e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }


}
