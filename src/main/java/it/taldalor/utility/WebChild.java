package it.taldalor.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.taldalor.hydra.R;

import java.util.HashMap;

/**
 * In-app web page: a URL, or an HTML text, in a WebView under the toolbar. Subclasses started
 * without a URL load their page later through initWebview.
 */
public class WebChild extends AppCompatActivity {

    public static int REQUEST_CODE = 14001;

    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ISHTML = "ARG_ISHTML";

    private WebView webView;

    public static Intent getIntent(Context context, String url, String title) {
        return getIntent(context, url, title, false);
    }

    /**
     * With isHtml the string is the HTML to show, not a URL.
     */
    public static Intent getIntent(Context context, String url, String title, boolean isHtml) {
        Intent intent = new Intent(context, WebChild.class);
        intent.putExtra(ARG_URL, url);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_ISHTML, isHtml);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webchild);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(ARG_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);
        String url = getIntent().getStringExtra(ARG_URL);
        if (getIntent().getBooleanExtra(ARG_ISHTML, false)) {
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        } else if (url != null) {
            initWebview(url, new HashMap<String, String>());
        }
    }

    /**
     * Loads the page with the given HTTP headers; links open in the same WebView.
     */
    protected void initWebview(String url, HashMap<String, String> headers) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // The page asks for an image: the app picks and uploads it itself (caricaAvatar).
                filePathCallback.onReceiveValue(null);
                caricaAvatar();
                return true;
            }
        });
        webView.loadUrl(url, headers);
    }

    /**
     * Called when the page asks for a file to upload; the profile page overrides it.
     */
    protected void caricaAvatar() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
