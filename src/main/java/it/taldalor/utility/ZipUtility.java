/*
 * Extracts ZIP archives onto disk one entry at a time. unpackZip writes into an existing folder
 * given as a string prefix, while unpackZipFolder deletes and recreates its target directory
 * first. Both pass each entry name through ensureInside before creating anything, so an entry that
 * resolves outside the base aborts the run. Both report failures as false instead of throwing, and
 * entries written before a failure stay on disk.
 */
package it.taldalor.utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtility {
    private static final String TAG = "ZipUtility";

    /**
     * path is joined to zipname and to each entry name by plain concatenation, so it must end with
     * a separator: "/sdcard/x/" plus "a/b.txt" gives "/sdcard/x/a/b.txt".
     */
    public static boolean unpackZip(String path, String zipname)
    {
        DSLog.i(TAG, "[METHOD] void unpackZip(path:" + path + ", zipname:" + zipname + ")");
        InputStream is;
        ZipInputStream zis = null;
        try
        {
            String filename;
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null)
            {
                filename = ze.getName();
                // Runs before any mkdirs or write, so a rejected entry creates nothing. Its
                // IOException reaches the catch below, and the method returns false.
                ensureInside(new File(path), new File(path + filename), filename);

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }

                // Parent folders come from the entry name itself because an archive may list a
                // file without a separate directory entry for its folder.
                String folderPath = getFolderPath(filename);
                File folder = new File(path + folderPath);
                if (!folder.exists()){
                    folder.mkdirs();
                }

                FileOutputStream fout = new FileOutputStream(path + filename);
                try
                {
                    while ((count = zis.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }
                }
                finally
                {
                    fout.close();
                }
                zis.closeEntry();
            }
            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try
            {
                if (zis != null)
                    zis.close();
            }
            catch (IOException ignored)
            {
            }
        }

    }

    /**
     * Returns the directory part of a slash-separated path, with a trailing slash, built from
     * every segment but the last: "a/b/c.txt" gives "a/b/", and "c.txt" gives "".
     */
    public static String getFolderPath(String pathFile){
        String pathFolder = "";
        String[] parts = pathFile.split("/");
        if (parts.length > 1) {
            for (int i = 0; i < parts.length - 1; i++) {
                pathFolder += parts[i] + "/";
            }
        }
        return pathFolder;
    }

   public static boolean unpackZipFolder(File zipFile, File targetDir) throws IOException {
        DSLog.i(TAG, "unpackZipFolder [zipFile:" + zipFile + ", targetDir:" + targetDir + "]");
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));

            // The existing target is deleted first, so afterwards the directory holds only this
            // archive's contents.
            if (targetDir.exists()) {
                FileUtility.deleteFileOrFolder(targetDir);
                targetDir.mkdirs();
            }else {
                targetDir.mkdirs();
            }
            DSLog.d("TAG","targetDir: " +targetDir);
            ZipEntry zentry = null;
            while ((zentry = zis.getNextEntry()) != null) {
                String fileNameToUnzip = zentry.getName();
                File targetFile = new File(targetDir, fileNameToUnzip);
                ensureInside(targetDir, targetFile, fileNameToUnzip);

                if (zentry.isDirectory()) {
                    File fmd = new File(targetFile.getAbsolutePath());
                    fmd.mkdirs();
                } else {
                    targetFile = new File(targetDir, fileNameToUnzip);
                    File parent = new File(targetFile.getParent());
                    parent.mkdirs();
                    targetFile = unzipEntry(zis, targetFile);
                    DSLog.d(TAG, "Unzip file: " + targetFile);
                }
            }

            DSLog.e(TAG,""+zipFile);
            if (zipFile.exists()) {
                DSLog.e(TAG,"esiste" + zipFile);
            }else{
                DSLog.e(TAG,"non esiste" + zipFile);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (zis != null)
                zis.close();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended to the base before the prefix test, so a sibling such as "/data/app2"
     * does not pass as inside "/data/app". An entry that resolves exactly to the base is accepted.
     */
    private static void ensureInside(File baseDir, File target, String entryName) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
    }

    /**
     * Reads until read returns -1, which ZipInputStream reports at the end of the current entry,
     * not the archive. Only the output is closed, which leaves zis open for the caller's next
     * getNextEntry.
     */
    private static File unzipEntry(ZipInputStream zis, File targetFile)
            throws IOException {

        FileOutputStream fos = new FileOutputStream(targetFile);
        int DEFAULT_BUFFER_SIZE = 50 * 1024; //50KB
        int len;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        try {
            while ((len = zis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            fos.close();
        }

        return targetFile;
    }
}
