/*
 * File and asset helpers over java.io: reading files, assets and streams into strings line by
 * line, writing strings to files, copying streams, recursive deletion and size, and building paths
 * inside the app's data folders. Most readers catch IOException and return an empty string, while
 * the readFromFile overloads let open errors propagate. Read text has each line ended with a
 * newline, whatever terminator the source used.
 */
package it.taldalor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtility {
    private static final String TAG = "FileUtility";

    public static String getApplicationFolder(Context activity) {
        return activity.getFilesDir().getAbsolutePath();
    }

    /**
     * Uses mkdir, which creates only the last level; its parent is the files directory returned by
     * getFilesDir.
     */
    public static String getFolderCover(Context activity) {

        String pathCover = FileUtility.getApplicationFolder(activity) + "/cover/";

        File folderCover = new File(pathCover);

        if (!folderCover.exists()) {
            folderCover.mkdir();
        }

        return pathCover;

    }

    /**
     * A missing or unreadable file gives an empty string, which callers cannot tell apart from an
     * empty file.
     */
    public static String getStringFromFile(String filePath) {
        File fl = new File(filePath);
        FileInputStream fin = null;
        String ret = "";
        try {
            fin = new FileInputStream(fl);
            ret = FileUtility.convertStreamToString(fin);
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String readFromAssets(Activity activity, String fileName) {
        AssetManager assetManager = activity.getAssets();
        BufferedReader reader = null;
        String s = "";
        try {
            InputStream inputStream = assetManager.open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            s = FileUtility.readFromBuffered(reader);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the asset stream.
                if (reader != null)
                    reader.close();
            } catch (IOException ignored) {
            }
        }
        return s;
    }

    public static String readFromFile(String pathFile) throws IOException {
        FileInputStream fin = new FileInputStream(new File(pathFile));
        String ret = FileUtility.convertStreamToString(fin);
        fin.close();
        return ret;
    }

    public static String readFromFile(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        String ret = FileUtility.convertStreamToString(fin);
        fin.close();
        return ret;
    }

    /**
     * Each line gets a newline appended, so input "a\r\nb" reads back as "a\nb\n"; a read error
     * discards what was read so far and returns an empty string.
     */
    public static String readFromBuffered(BufferedReader reader) {
        StringBuilder sb = new StringBuilder();
        String s;
        try {
            while ((s = reader.readLine()) != null) {
                sb.append(s).append("\n");
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * Decodes with the platform default charset; the stream is not closed here, which stays with
     * the caller.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }

    public static boolean deleteFileOrFolder(String fileOrDirectory) {

        return deleteFileOrFolder(new File(fileOrDirectory));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; a child's
     * failure is not reported, so the directory delete then returns false.
     */
    public static boolean deleteFileOrFolder(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFileOrFolder(child);
        // Only used for the log message: the deleted path with the current time in milliseconds
        // appended.
        File file = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
        if (fileOrDirectory.delete()) {
            DSLog.e(TAG, "Eliminato file " + file.getAbsolutePath());
            return true;
        }
        return false;

    }

    public static String getFileNameFromUrl(String url) {
        String s = "";
        try {
            s = url.substring(url.lastIndexOf('/') + 1);
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * Copies in 8 KB chunks until end of stream; neither stream is flushed or closed here.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Overwrites any existing file using the default charset; returns false on IOException,
     * logging the stack trace only when DSLog is enabled.
     */
    public static boolean writeStringAsFile(final String fileContents, String pathFile) {
        boolean b;
        try {
            FileWriter out = new FileWriter(new File(pathFile));
            out.write(fileContents);
            out.close();
            b = true;
        } catch (IOException e) {
            b = false;
            DSLog.e("Writestringasfile", Arrays.toString(e.getStackTrace()));
        }
        return b;
    }

    /**
     * Built from the data directory and package name; with a data directory of /data this gives
     * /data/data/<package>.
     */
    public static String getAPPFolder(Context context) {
        return Environment.getDataDirectory().toString() + "/data/" + context.getPackageName();
    }

    /**
     * The asset is copied to pathFile, or to <app folder>/files/<nomeFile> when pathFile is null or
     * empty. With override false and an existing file, that path is returned without copying. Copy
     * errors are printed, and the path is returned either way.
     */
    public static String salvaAsset(Context context, String nomeFile, String pathFile, boolean override) {

        // Stays empty only if something fails before a path is chosen; the outer catch then
        // returns it unchanged.
        String outPath = "";
        try {

            AssetManager assetManager = context.getResources().getAssets();

            if (pathFile == null || pathFile.equals("")) {

                String pathFolder = FileUtility.getAPPFolder(context) + "/files/";

                File folder = new File(pathFolder);

                if (!folder.exists())
                    folder.mkdirs();
                outPath = pathFolder + nomeFile;
            } else {
                outPath = pathFile;
            }

            if (!override && new File(outPath).exists()) {
                return outPath;
            }

            InputStream in = null;
            OutputStream out = null;
            try {

                in = assetManager.open(nomeFile);

                out = new FileOutputStream(outPath);

                FileUtility.copyFile(in, out);

                out.flush();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return outPath;

    }

    /**
     * Adds file lengths recursively; a folder holding a 10-byte file and a subfolder with a 5-byte
     * file gives 15. A missing directory gives 0.
     */
    public static long dirSize(File dir) {

        long dirSize = 0;

        if (!dir.exists())
            return dirSize;

        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {

            // Recursive call if it's a directory
            if (fileList[i].isDirectory()) {
                dirSize += dirSize(fileList[i]);
            } else {
                // Sum the file size in bytes
                dirSize += fileList[i].length();
            }
        }
        return dirSize;

    }
}
