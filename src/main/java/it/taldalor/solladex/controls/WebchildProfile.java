/*
 * Web screen for editing the profile or resetting a password, chosen by the TYPE extra that
 * getIntent sets. onCreate starts a thread that builds the request parameters for that type and
 * asks the Kaboto URL for a ProfileHandler. It then posts back to the main thread to load the
 * reply's URL and headers into the WebView, or to finish when the reply is null or the type
 * matches neither case. Avatar changes go from caricaAvatar to an image picker, then to
 * CaricaAvatar for the upload; a returned Login is saved and makes finish report RESULT_OK.
 */
package it.taldalor.solladex.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;

import it.taldalor.Params;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.ProfileHandler;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.hydra.R;
import it.taldalor.utility.WebChild;

import java.util.HashMap;

public class WebchildProfile extends WebChild
        implements Runnable {

    /**
     * Constants
     */
    private static final String TAG = "WebchildProfile";

    /**
     * Thread
     */
    private Thread thread;

    /**
     * Handler
     */
    private Handler handler;

    /**
     * Bundle
     */
    private static final String ARG_TYPE = "ARG_TYPE";

    /**
     * Type
     */
    private TYPE type;

    public enum TYPE {
        FORGOT_PASSWORD,
        EDIT_PROFILE
    }

    /**
     * Set once a CaricaAvatar upload returns a Login; finish reads it to decide whether to set
     * RESULT_OK.
     */
    private boolean newAvatar = false;

    /**
     * Set in onDestroy, on the main thread, where the post reads it
     */
    private boolean destroyed = false;

    public static Intent getIntent(Context context, TYPE type){
        Intent intent = new Intent(context, WebchildProfile.class);
        intent.putExtra(ARG_TYPE, type);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread before the worker starts, so posts from run() land on the
        // main thread and the worker never sees it null.
        handler = new Handler();

        // A missing extra gives null, which matches neither branch in run(), so the screen
        // finishes.
        type = (TYPE) getIntent().getSerializableExtra(ARG_TYPE);
        thread = new Thread(this);
        thread.start();

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.POPOVER_PROFILE_TITLE_TEXT);

    }

    @Override
    public void run() {

        HashMap<String, String> params = null;

        if (type == TYPE.EDIT_PROFILE){

            params = KabotoHandler.getParamsEditProfile(this);

        }else if (type == TYPE.FORGOT_PASSWORD){

            params = KabotoHandler.getParamsForgotPassword(this);
        }


        ProfileHandler profileHandler = null;

        if (params != null) {

            profileHandler = CallHandler.call(this, Params.URL_KABOTO, params, ProfileHandler.class);
        }

        final ProfileHandler finalProfileHandler = profileHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Posted after onDestroy: nothing to set up.
                if (destroyed)
                    return;

                if (finalProfileHandler != null) {

                    initWebview(finalProfileHandler.getUrl(), finalProfileHandler.getHeaders());

                }else{

                    finish();
                }
            }
        });


    }

    /**
     * Kept apart from CaricaAvatar.REQUEST_CODE so onActivityResult can tell the two results
     * apart.
     */
    private static final int REQUEST_PICKER = 13001;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Results other than RESULT_OK, such as a cancelled picker or a failed upload, are only
        // passed to the superclass.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_PICKER) {

                Uri selectedImage = data.getData();

                // The URI travels as a string because CaricaAvatar reads it as a string extra and
                // parses it back.
                CaricaAvatar.startActivity(this, selectedImage.toString());

            } else if (requestCode == CaricaAvatar.REQUEST_CODE) {

                Login login = (Login)data.getSerializableExtra(CaricaAvatar.ARG_AVATAR);

                if (login != null) {

                    //Imposto l'avatar come Login
                    SettingsHandler.setLogin(this, login);

                    newAvatar = true;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void caricaAvatar() {

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), REQUEST_PICKER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pending post, and a later one finds destroyed set, so the WebView is not set up
        // after the activity is destroyed.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        if (newAvatar) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

}
