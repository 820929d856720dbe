package it.taldalor.solladex.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The profile picture of the My Library header: blurred background, square and rounded avatar.
 * The input bitmap is never changed or recycled.
 */
public class ImageUtility {

    private static final int BLUR_SCALE = 4;
    private static final int BLUR_RADIUS = 4;

    /**
     * A box blur on a copy scaled down by BLUR_SCALE (the view scales it back up).
     */
    public static Bitmap blurImage(Context context, Bitmap bitmap) {
        int w = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
        int h = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // ogni passata sfoca in orizzontale e scrive trasposto: due passate sfocano nei due sensi
        blurPass(pixels, temp, w, h);
        blurPass(temp, pixels, h, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static void blurPass(int[] in, int[] out, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, x - BLUR_RADIUS); k <= Math.min(w - 1, x + BLUR_RADIUS); k++) {
                    int c = in[y * w + k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * The centred square of side min(width, height).
     */
    public static Bitmap getSquareBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Corners rounded with the given radius; a radius of at least half the side gives a circle.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
