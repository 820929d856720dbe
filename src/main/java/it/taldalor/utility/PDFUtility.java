/*
 * Renders a page of a password-protected PDF with MuPDFCore, either as a bitmap of a scaled
 * sub-rectangle or as a JPEG written to a temporary file and then renamed into place. The password
 * is the MD5 of the page's secret plus a fixed suffix, so both renderers derive the same one. Each
 * call opens and destroys its own MuPDFCore, and both reduce output size when the maximum heap is
 * under 100,000,000 bytes.
 */
package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.artifex.mupdfdemo.MuPDFCore;

import it.taldalor.solladex.models.flipper.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFUtility {

    public static final String TAG = "PDFUtility";

    /**
     * Returns null when any scaled size truncates to zero or less, or when opening or drawing
     * throws; OutOfMemoryError is not an Exception, so it passes the catch to the caller.
     */
    public static Bitmap getPatch(Page page, String path_pdf, Rect img, Rect patch, float scale) throws OutOfMemoryError {
        String password = PDFUtility.getPassword(page);

        Bitmap bitmap_pdf = null;

        // On small heaps scale is capped at 4, so scale 6 with a 200x300 img becomes an 800x1200
        // target instead of 1200x1800.
        if (Runtime.getRuntime().maxMemory() < 100_000_000) {
            if (scale > 4)
                scale = 4;
        }

        MuPDFCore muPDFCore = null;
        try {
            muPDFCore = new MuPDFCore(path_pdf);
            muPDFCore.authenticatePassword(password);
            muPDFCore.countPages();
            muPDFCore.getPageSize(1);


            // img sets the full scaled page size and patch the region of it that is drawn, in the
            // same scaled coordinates; the casts truncate, so 10.9 becomes 10.
            int img_height = (int) (img.height() * scale);
            int img_width = (int) (img.width() * scale);

            int patch_x = (int) (patch.left * scale);
            int patch_y = (int) (patch.top * scale);
            int patch_width = (int) (patch.width() * scale);
            int patch_height = (int) (patch.height() * scale);

            if (img_height > 0 && img_width > 0 && patch_width > 0 && patch_height > 0){
                bitmap_pdf = muPDFCore.drawPage(1,img_width,img_height,patch_x,patch_y,patch_width,patch_height);
            }

            DSLog.e(TAG, String.format("RENDER PAGE %s COMPLETED",page.getPgnum()));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (muPDFCore != null)
                muPDFCore.onDestroy();
        }

        return bitmap_pdf;

    }

    public static void saveImage(String pathFileTemp, Page page, String path_pdf, String pathFile) throws IOException {

        Log.e(TAG,"PDF: " + path_pdf + " FILE: " + pathFile + " FILETEMP: " + pathFileTemp);

        String password = PDFUtility.getPassword(page);

        MuPDFCore muPDFCore = null;
        FileOutputStream fos = null;
        try{
            muPDFCore = new MuPDFCore(path_pdf);
            muPDFCore.authenticatePassword(password);
            muPDFCore.countPages();
            PointF pointF = muPDFCore.getPageSize(1);

            // The JPEG goes to the temporary path first and is renamed afterwards, so the
            // destination appears only once fully written; a failed rename leaves it at the
            // temporary path without an error.
            fos = new FileOutputStream(pathFileTemp);

            double ratio = pointF.y / pointF.x;

            int page_width;
            int page_height;

            int quality;

            // Smaller, lower quality render on low-memory devices
            if (Runtime.getRuntime().maxMemory() < 100_000_000) {
                page_height = 650;
                quality = 70;
            } else {
                page_height = 1280;
                quality = 100;
            }

            // ratio is height over width, so a 600x800 page with height 1280 gets width 960, and
            // with height 650 gets width 487.
            page_width = (int) (page_height / ratio);

            DSLog.e(TAG,"PAGE NUM: " + page.getPgnum() + " SIZE: " + page.getPage_width() + " " + page.getPage_height());

            DSLog.e(TAG,"PAGE NUM: " + page.getPgnum() + " SIZE CONVERTED: " + page_width + " " + page_height);

            Bitmap bitmap_pdf = muPDFCore.drawPage(1, page_width, page_height, 0, 0, page_width, page_height);

            bitmap_pdf.compress(Bitmap.CompressFormat.JPEG, quality, fos);

            fos.flush();

            fos.close();


            File file_temp = new File(pathFileTemp);
            File dest_file = new File(pathFile);

            DSLog.e(TAG,"FILE TEMP: " + pathFileTemp);
            DSLog.e(TAG,"FILE DEST: " + pathFile);

            if (file_temp.renameTo(dest_file)) {
                Log.e(TAG,String.format("RENDER PAGE %s COMPLETED",page.getPgnum()));
            }

            bitmap_pdf.recycle();
        }catch (Exception e) {
            // Any failure, including a null bitmap from drawPage, reaches the caller as an
            // IOException wrapping the cause.
            throw new IOException(e);
        } finally {
            // Already closed on success; closed here when rendering or writing fails.
            if (fos != null)
                fos.close();
            if (muPDFCore != null)
                muPDFCore.onDestroy();
        }

    }

    /**
     * Deterministic, so the same page secret always yields the same password.
     */
    public static String getPassword(Page page) {
        return Utility.MD5(page.getSecret() + "_PDF_PASSWORD_SALT_PLACEHOLDER");
    }
}
