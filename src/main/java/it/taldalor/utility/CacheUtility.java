/*
 * Maps URLs to files under per-level folders inside the app's internal files directory, naming
 * each file by the MD5 of its URL. Level 0 holds temporary files and level 1 cached ones, and each
 * level can be wiped as a whole.
 */
package it.taldalor.utility;

import android.content.Context;

import java.io.File;

public class CacheUtility {
    private static final String TAG = "CacheUtility";

    public static final int LEVEL_TEMP = 0;
    public static final int LEVEL_CACHE = 1;
    private static final String FOLDER_CACHE = "CACHE";

    public static String getTempFilePath(Context context, String url){
        return getFilePath(context,url,LEVEL_TEMP);
    }

    public static String getCacheFilePath(Context context, String url){
        return getFilePath(context,url,LEVEL_CACHE);
    }

    /**
     * Always returns true, whether or not the deletion succeeded; the folder is recreated by
     * getFolderCache on the way in.
     */
    public static boolean deleteTempFolder(Context context){
        String path_folder = getFolderCache(context,LEVEL_TEMP);
        FileUtility.deleteFileOrFolder(new File(path_folder));
        return true;
    }

    public static boolean deleteCacheFolder(Context context){
        String path_folder = getFolderCache(context,LEVEL_CACHE);
        FileUtility.deleteFileOrFolder(new File(path_folder));
        return true;
    }

    public static String getFilePath(Context context, String url, int level){
        String root_folder = getFolderCache(context,level);
        // The folder path ends in a slash, so the hash is appended directly; the same URL always
        // maps to the same file name within a level.
        return root_folder + Utility.MD5(url);
    }

    public static String getFolderCache(Context context,int level){

        String rootFolder = context.getFilesDir().getAbsolutePath();

        String rootCache = rootFolder + "/" +FOLDER_CACHE +"/" + level + "/";

        File fileRootCache = new File(rootCache);

        // Each lookup creates the folder if missing, so callers can write to the returned path
        // straight away; the mkdirs result is not checked.
        if(!fileRootCache.exists()){
            fileRootCache.mkdirs();
        }

        return rootCache;
    }

}
