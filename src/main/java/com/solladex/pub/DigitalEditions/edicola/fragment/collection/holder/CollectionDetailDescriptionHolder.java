/*
 * Shows a collection's HTML description in a WebView held by a RecyclerView row. The constructor
 * configures the WebView once with JavaScript, a hardware layer and logging of console messages,
 * and bindView loads new HTML each time the row is bound. The view's tag acts as a loaded flag:
 * bindView sets it to false and onPageFinished turns it true.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solladex.pub.DigitalEditions.R;

import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.DSLog;

public class CollectionDetailDescriptionHolder extends RecyclerView.ViewHolder {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public CollectionDetailDescriptionHolder(View itemView) {
        super(itemView);
        webView = itemView.findViewById(R.id.webview_description);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                // Console output from the page goes to the app log under the anonymous client's
                // class name.
                DSLog.d(getClass().getSimpleName(), "onConsoleMessage " + message );
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The tag must already hold a Boolean, which bindView ensures by setting it before
                // loading; a null tag would fail on unboxing.
                if ((view != null) && !(boolean) view.getTag()) {
                    view.setTag(true);
                }
                super.onPageFinished(view,url);

            }
        });
    }

    public void bindView(final CollectionInfo collectionInfo) {
        webView.setTag(false);
        // The description string is loaded directly as UTF-8 HTML, so '#' and '%' in it stay text.
        webView.loadDataWithBaseURL(null, collectionInfo.getHtmlDescription(), "text/html", "UTF-8", null);

    }
}
