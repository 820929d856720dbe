/*
 * Uploads a picked picture as the user's avatar and returns the server's reply to the calling
 * activity. startActivity launches it for a result, with the picture's URI as a string, and
 * onCreate shows a loading layout and starts a worker thread running run(). The worker reads the
 * picture and shrinks it to at most 480 pixels on its longer side. It then encodes it as Base64
 * JPEG, sends it to the Kaboto URL, and returns the parsed Login under ARG_AVATAR before
 * finishing.
 */
package it.taldalor.solladex.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import it.taldalor.Params;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.hydra.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CaricaAvatar extends AppCompatActivity implements Runnable {

    /**
     * Matched by the caller in onActivityResult, as WebchildProfile does, to tell this result
     * apart from others.
     */
    public static int REQUEST_CODE = 15000;
    private static String ARG_URL = "ARG_URL";

    public static String ARG_AVATAR = "ARG_AVATAR";

    private Thread thread;
    private Uri imageUri;

    public static void startActivity(Activity context, String url) {
        Intent intent = new Intent(context, CaricaAvatar.class);
        intent.putExtra(ARG_URL, url);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        imageUri = Uri.parse(getIntent().getStringExtra(ARG_URL));

        thread = new Thread(this);
        thread.start();
    }

    /**
     * Runs on the thread started in onCreate, so the network call stays off the main thread. If
     * the image cannot be opened or decoded, no result is set and the caller gets RESULT_CANCELED.
     */
    @Override
    public void run() {
        try {
            String  base64String = convertImage(this, imageUri);

            HashMap<String, String> params = KabotoHandler.getParamsAvatar(this, base64String);

            Login login = CallHandler.call(this, Params.URL_KABOTO, params, Login.class);

            Intent intent = new Intent();
            intent.putExtra(ARG_AVATAR, login);
            setResult(RESULT_OK, intent);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reached both after the upload and after a FileNotFoundException, so the loading screen
        // closes after one attempt.
        finish();
    }



    private static String convertImage(Context context, Uri path) throws FileNotFoundException {
        InputStream imageStream = context.getContentResolver().openInputStream(path);

        // Decoding aims at about 480x480, but the sample size it picks can still leave the bitmap
        // larger, which the resize below handles.
        Bitmap bitmap = createScaledBitmapFromStream(imageStream, 480, 480);
        // A file that is no picture decodes to null, and counts as one that cannot be opened.
        if (bitmap == null)
            throw new FileNotFoundException("Not a picture: " + path);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


        // Scales so the longer side becomes 480 and the aspect ratio stays. Example: a 1000x500
        // bitmap gives finalWidth 480 and finalHeight 480 / 1000 * 500 = 240, computed in double
        // so the division does not truncate to zero.
        if (bitmap.getWidth() > 480 || bitmap.getHeight() > 480) {
            double finalWidth;
            double finalHeight;

            if (bitmap.getWidth() >= bitmap.getHeight()){

                finalWidth = 480;
                finalHeight = finalWidth / bitmap.getWidth() * bitmap.getHeight();

            }else{

                finalHeight = 480;
                finalWidth = finalHeight / bitmap.getHeight() * bitmap.getWidth();

            }

            bitmap = Bitmap.createScaledBitmap(bitmap, (int)finalWidth, (int)finalHeight, false);
        }

        // Encodes as JPEG at quality 80, and the bytes become Base64 text because the request
        // parameters are a map of strings.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }



    /**
     * Decodes with a sample size that keeps both sides at or above the desired size when the
     * picture is that big. A bounds-only pass reads the dimensions, then reset() rewinds to the
     * mark for the real decode. A desired size of 0 or less skips that pass and decodes at full
     * size.
     */
    protected static Bitmap createScaledBitmapFromStream(
            InputStream bitmapStream, int minimumDesiredBitmapWidth, int minimumDesiredBitmapHeight) {
        // The buffer grows past its 32 KB to keep all that the bounds pass reads, so that reset()
        // works for a picture with larger metadata too.
        BufferedInputStream bitmapBufferedStream = new BufferedInputStream(bitmapStream, 32 * 1024);
        try {
            BitmapFactory.Options decodeBitmapOptions = new BitmapFactory.Options();

            if ((minimumDesiredBitmapWidth > 0) && (minimumDesiredBitmapHeight > 0)) {
                final BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
                decodeBoundsOptions.inJustDecodeBounds = true;
                bitmapBufferedStream.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(bitmapBufferedStream, null, decodeBoundsOptions);
                bitmapBufferedStream.reset();

                final int originalWidth = decodeBoundsOptions.outWidth;
                final int originalHeight = decodeBoundsOptions.outHeight;

                // Example: 2000x1000 with 480x480 gives min(2000/480, 1000/480) = min(4, 2) = 2,
                // decoding about 1000x500. A side under 480 gives 0, which Math.max raises to 1.
                decodeBitmapOptions.inSampleSize = Math.max(1, Math.min(
                        (originalWidth / minimumDesiredBitmapWidth),
                        (originalHeight / minimumDesiredBitmapHeight)));
            }
            return BitmapFactory.decodeStream(bitmapBufferedStream, null, decodeBitmapOptions);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        } finally {
            try {
                bitmapBufferedStream.close();
            } catch (IOException ignored) {
            }
        }
    }

}
