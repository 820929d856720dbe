/*
 * Blocking HTTP helpers built on HttpURLConnection. get and post send form-encoded parameters
 * built by getDataString and return the response body as one string. Both turn every failure and
 * every non-200 status into an empty string, so callers cannot tell an empty body from an error.
 * The downloadFile overloads all end in the five-argument version, which streams into a temporary
 * file and then renames it into place. The Context overloads supply a fresh temp name under the
 * app's files directory.
 */
package it.taldalor.utility.network;

import android.content.Context;

import it.taldalor.Params;
import it.taldalor.utility.DSLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtility {

    private static final String TAG = "NetworkUtility";

    /**
     * In milliseconds, used for both connect and read, so a stalled request can hold its thread
     * for about 30 seconds per phase.
     */
    private static final int TIMEOUT_CONNECTION = 30000;

    public static String post(String requestURL) {
        return post(requestURL, null);
    }

    public static String get(String requestURL, HashMap<String, String> postDataParams) {
        String response = "";
        HttpURLConnection conn = null;
        try {
            if (postDataParams != null) {
                String dataString = getDataString(postDataParams);
                if (requestURL.contains("?")) {
                    requestURL += "&";
                } else {
                    requestURL += "?";
                }
                requestURL += dataString;
            }
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", Params.getUserAgent());
            conn.setRequestProperty("content-type", "application/form-data");
            conn.setReadTimeout(TIMEOUT_CONNECTION);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            } else {
                response = "";

            }
        } catch (Exception e) {
            response = "";
            DSLog.e(TAG, "Errore durante la chiamata " + requestURL + " params: ["+(postDataParams != null ? postDataParams.toString() : "")+"]");
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    /**
     * Writes a UTF-8 form-encoded body only when postDataParams is non-null, so with null the
     * request carries an empty body. As in get, body lines are joined without line breaks and any
     * exception yields "".
     */
    public static String post(String requestURL, HashMap<String, String> postDataParams) {
        String response = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIMEOUT_CONNECTION);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            if (postDataParams != null) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
            }
            String line;
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }
            } else {
                response = "";
            }
        } catch (Exception e) {
            response = "";
            DSLog.e(TAG, "Errore durante la chiamata " + requestURL + " params: ["+(postDataParams != null ? postDataParams.toString() : "")+"]");
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    /**
     * Joins URL-encoded key=value pairs with '&', adding the separator before every pair but the
     * first, and an empty map gives "". Pair order follows HashMap iteration, so it may not match
     * insertion order. Spaces become '+', as URLEncoder does for form data.
     */
    public static String getDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Called on the downloading thread, first with (0,1), then after each chunk of up to 1024
     * bytes with the bytes received so far and the expected total.
     */
    public static interface DownloadListener {
        public void update(int done, int total);
    }

    public static boolean downloadFile(Context context, String str_url, String pathFile, boolean override) throws IOException {
        return downloadFile(getTempFile(context), str_url, pathFile, null, override);
    }

    public static boolean downloadFile(Context context, String str_url, String pathFile, DownloadListener downloadListener, boolean override) throws IOException {
        return downloadFile(getTempFile(context), str_url, pathFile, downloadListener, override);
    }

    public static boolean downloadFile(String pathFileTemp, String str_url, String pathFile) throws IOException {
        return downloadFile(pathFileTemp, str_url, pathFile, null, false);
    }

    public static boolean downloadFile(String pathFileTemp, String str_url, String pathFile, boolean override) throws IOException {
        return downloadFile(pathFileTemp, str_url, pathFile, null, override);
    }

    public static String getPathFolderTemp(Context context) {
        String pathFolder = context.getFilesDir() + "/temp/";
        File folder = new File(pathFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return pathFolder;
    }

    /**
     * The name comes from the current time in milliseconds, so two calls in the same millisecond
     * return the same path.
     */
    public static String getTempFile(Context context) {
        return getPathFolderTemp(context) + System.currentTimeMillis() + "_temp";
    }

    /**
     * Returns the Content-Length header value, or -1 when the header is absent or the connection
     * fails.
     */
    public static long getFileSize(String url) {

        try {
            URL uri = new URL(url);
            URLConnection ucon = uri.openConnection();
            ucon.setRequestProperty("User-Agent", Params.getUserAgent());
            ucon.connect();

            String contentLengthStr = ucon.getHeaderField("content-length");
            if (contentLengthStr != null) {
                return Long.parseLong(contentLengthStr);
            }
        }
        catch (IOException ex) {
            DSLog.e(TAG, "getFileSize Error");
        }
        return -1;
    }

    /**
     * When pathFile exists and override is false, this returns true with no network access, after
     * reporting (0,1) and then (1,1). Otherwise the result is the outcome of renaming the temp
     * file onto pathFile, false on most failures. FileNotFoundException is rethrown to the caller.
     */
    public static boolean downloadFile(String tempFile, String str_url, String pathFile, DownloadListener downloadListener, boolean override) throws IOException {
        if (downloadListener != null) {
            downloadListener.update(0,1);
        }
        File tmpFile;
        if (new File(pathFile).exists() && !override) {
            if (downloadListener!=null) {
                downloadListener.update(1,1);
            }
            return true;
        } else {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL( str_url );
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("User-Agent", Params.getUserAgent());
                connection.connect();

                // Follows at most one redirect, and only for status 301, resolving the Location
                // value against the original URL so relative locations work. A non-HTTP URL fails
                // this cast and ends in the generic catch, which returns false.
                if (((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    connection = new URL(url, connection.getHeaderField("Location")).openConnection();
                    connection.setRequestProperty("User-Agent", Params.getUserAgent());
                    connection.connect();
                }

                // getContentLength gives -1 when the length is unknown, and that value reaches the
                // listener unchanged as the total.
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Data is written to the temp path first, so pathFile only appears once the whole
                // body has arrived.
                output = new FileOutputStream(tempFile);

                byte data[] = new byte[1024];
                int total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;

                    if (downloadListener != null) {

                        downloadListener.update(total, fileLength);

                    }
                }
                output.flush();
                output.close();
                input.close();
                tmpFile = new File(tempFile);
                // The rename's own result is returned. If the rename fails, the downloaded data
                // stays at tempFile.
                boolean result = tmpFile.renameTo(new File(pathFile));
                DSLog.d(TAG, "Download file completato" + pathFile + ", URL: " + str_url);
                return result;
            } catch (FileNotFoundException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Already closed on success; closed here when the download fails part way.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }


}
