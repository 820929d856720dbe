/*
 * Asks for write access to external storage only when it is not already granted; the answer
 * arrives in the activity's onRequestPermissionsResult under REQUEST_PERMISSION.
 */
package it.taldalor.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RequestPermissionUtils {

    /**
     * Public and not final, so results must be matched against this field's current value, 25
     * unless changed.
     */
    public static int REQUEST_PERMISSION = 25;

    public static void requestPermission(Activity thisActivity){

        if (ContextCompat.checkSelfPermission(thisActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(thisActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        }
    }

}
