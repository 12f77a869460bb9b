/*
 * Shows the news page at myUrlNoticias in a WebView with JavaScript, automatic image loading and
 * built-in zoom. Links on the same host stay in the WebView and others open in another app. The
 * back key walks the WebView's history before leaving the screen.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirel.nmtaxi.R;

public class NoticiaActivity extends BaseActionBarActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticia);
        configurarActionBar(true);
        mWebView = (WebView) findViewById(R.id.activity_main_webview);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(myUrlNoticias);
        // From here on, every link the page follows is routed through shouldOverrideUrlLoading
        // below.
        mWebView.setWebViewClient(new MyAppWebViewClient());
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page in the WebView; the activity closes only when no earlier
        // page is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class MyAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links whose host ends with the host of myUrlNoticias load inside the WebView, because
            // false lets it handle them. Any other link is handed to another app through ACTION_VIEW.
            if (Uri.parse(url).getHost().endsWith(Uri.parse(myUrlNoticias).getHost())) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }
    }
}
