/*
 * Shows a full-screen popup offering to share a book on Facebook or Twitter, or to open the
 * collection's Facebook or Twitter page through WebChild. It needs a Book and a CollectionInfo
 * passed as serializable extras, which getIntent builds, and closes at once if either is missing.
 * The background fades in 250 ms after creation. Every close goes through the overridden finish,
 * which fades the background out and calls the real finish 250 ms later on the same Handler.
 * onDestroy clears that Handler's pending callbacks. Each share action launches a web dialog URL
 * with ACTION_VIEW and reports an event through DSApplication.sendEvent.
 */
package it.taldalor.solladex.flipper.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.hydra.R;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.WebChild;

import java.util.List;
import java.util.Locale;

public class ActivityShare extends AppCompatActivity {

    private static final String TAG = "ActivityShare";

    private static final String ARG_BOOK            = "ARG_BOOK";
    private static final String ARG_COLLECTION_INFO = "ARG_COLLECTION_INFO";

    private View                background;
    private Handler             handler;
    private CollectionInfo      collectionInfo;
    private Book                book;
    /**
     * Set by the first finish call, so repeated taps or the back key start the fade-out only once.
     */
    private boolean             closing = false;
    /**
     * Message built in onCreate from the book name and used by both share actions.
     */
    private String              textShare;

    private View.OnClickListener onClickShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            // The background and cancel skip the tap animation because they close the popup
            // straight away.
            if(id != R.id.background_popup && id != R.id.btn_cancel)
                AnimationUtils.fadeIn(view);

            if(id == R.id.btn_cancel || id == R.id.background_popup)
                finish();
            else if(id == R.id.btn_sharefacebook)
                shareFacebook();
            else if(id == R.id.btn_sharetwitter)
                shareTwitter();
            else if(id == R.id.btn_followfacebook){
                // Opening a profile also dismisses the popup.
                startActivity(WebChild.getIntent(ActivityShare.this, collectionInfo.getUrlFacebook(), collectionInfo.getName()));
                finish();
            } else if(id == R.id.btn_followtwitter){
                startActivity(WebChild.getIntent(ActivityShare.this, collectionInfo.getUrlTwitter(), collectionInfo.getName()));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_share);

        background = findViewById(R.id.background_popup);
        // Stays hidden until the delayed fade-in below runs.
        background.setVisibility(View.INVISIBLE);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationUtils.fadeIn(background);
            }
        }, 250);

        collectionInfo = (CollectionInfo) getIntent().getSerializableExtra(ARG_COLLECTION_INFO);
        book = (Book) getIntent().getSerializableExtra(ARG_BOOK);

        // handler and background are set before this check, so the animated finish can still fade
        // out and post its delayed close.
        if(book == null || collectionInfo == null){
            finish();
            return;
        }

        View containerFollowUs = findViewById(R.id.container_follow);

        Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
        Button buttonFacebookFollow = (Button) findViewById(R.id.btn_followfacebook);
        Button buttonTwitterFollow = (Button) findViewById(R.id.btn_followtwitter);
        Button buttonFacebookShare = (Button) findViewById(R.id.btn_sharefacebook);
        Button buttonTwitterShare = (Button) findViewById(R.id.btn_sharetwitter);

        // The follow section shows when at least one profile URL exists. When only one exists, the
        // other network's follow button is hidden.
        if(collectionInfo.hasUrlFacebook() || collectionInfo.hasUrlTWitter()){
            if(!collectionInfo.hasUrlFacebook())
                buttonFacebookFollow.setVisibility(View.GONE);
            else if(!collectionInfo.hasUrlTWitter())
                buttonTwitterFollow.setVisibility(View.GONE);
        } else
            containerFollowUs.setVisibility(View.GONE);

        background.setOnClickListener(onClickShareListener);
        buttonTwitterShare.setOnClickListener(onClickShareListener);
        buttonFacebookShare.setOnClickListener(onClickShareListener);
        buttonCancel.setOnClickListener(onClickShareListener);
        buttonFacebookFollow.setOnClickListener(onClickShareListener);
        buttonTwitterFollow.setOnClickListener(onClickShareListener);

        // The share template receives the book name as its argument.
        textShare = String.format(Locale.getDefault(), getString(R.string.FLIPPER_SHARE_FACEBOOK_TEXT), book.getName());
    }

    @Override
    public void finish() {
        if(!closing) {
            closing = true;

            AnimationUtils.fadeOut(background);
            // The deferred call goes through superFinish to the inherited finish. The override
            // would do nothing there, because closing is already true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityShare.this.superFinish();
                }
            }, 250);
        }
    }

    public void superFinish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any pending fade-in or close runnable, so none runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public static Intent getIntent(Context context, CollectionInfo collectionInfo, Book book){
        Intent result = new Intent(context, ActivityShare.class);
        result.putExtra(ARG_COLLECTION_INFO, collectionInfo);
        result.putExtra(ARG_BOOK, book);
        return result;
    }

    public void shareTwitter(){
        // The tweet URL carries the share text and a store link.
        String tweetUrl = "http://twitter.com/intent/tweet?text=" + textShare + "&url=https://play.google.com/store/apps/details?id=com.example.reader";

        Intent tweetIntent = new Intent(Intent.ACTION_VIEW);
        String twitterPackage = getTwitterPackage(getApplicationContext());
        // An empty package means no matching app was found, and the intent is left open to any
        // handler of the URL, such as a browser.
        if(!twitterPackage.equals(""))
            tweetIntent.setPackage(twitterPackage);

        tweetIntent.setData(Uri.parse(tweetUrl));
        startActivity(tweetIntent);

        DSApplication.sendEvent("Social", "Share Twitter", book.getDescription());
    }

    public void shareFacebook(){
        final String APP_ID = getString(R.string.facebook_appid);
        final String LINK = "https://play.google.com/store/apps/details?id=com.example.reader";
        final String REDIRECT_URI = "http://web.store.example/webstore/homepage.php";
        final String CAPTION = "Reader";
        final String DESCRIPTION = "Publisher";
        // The picture URL uses one of two deploy base URLs, chosen by whether the book is a
        // magazine, followed by the collection's cover path.
        final String PICTURE = (book.isMagazine() ? Params.URL_DEPLOY_KOLUMBUS : Params.URL_DEPLOY) + collectionInfo.getCover();

        // The feed dialog URL is built by plain concatenation of the values above.
        String facebookUrl = "https://www.facebook.com/dialog/feed?app_id="+ APP_ID + "&redirect_uri=" + REDIRECT_URI + "&link=" + LINK  + "&caption=" + CAPTION + "&name=" + textShare + "&description=" + DESCRIPTION + "&picture=" + PICTURE;


        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse(facebookUrl));
        startActivity(facebookIntent);

        DSApplication.sendEvent("Social", "Share Facebook", book.getDescription());
    }

    public static String getTwitterPackage(Context context) {
        return getAppPackage(context,"twitter");
    }

    /**
     * True when some plain-text ACTION_SEND handler has an activity class name containing
     * "facebook".
     */
    public static boolean isFacebookInstalled(Context context) {
        String facebookApp = getAppPackage(context,"facebook");
        return !facebookApp.equals("");
    }

    /**
     * Queries every activity that handles plain-text ACTION_SEND and returns the package of the
     * first one, in PackageManager's order, whose activity class name contains appScheme as a
     * case-sensitive substring. Returns "" when none matches, which callers test with equals("").
     */
    public static String getAppPackage(Context context, String appScheme) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sendIntent, 0);
        for (ResolveInfo resInfo : resInfos) {
            if (resInfo.activityInfo.name.contains(appScheme)) {
                return resInfo.activityInfo.packageName;
            }
        }
        return "";
    }
}
