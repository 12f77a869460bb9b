/*
 * Hosts a store page in a WebView with JavaScript, automatic image loading and built-in zoom
 * enabled, starting at myUrlTienda. Links whose host ends with that URL's host load inside the
 * WebView. Every other link is handed to the system as an ACTION_VIEW Intent. The back key walks
 * the WebView history first and leaves the activity only when no history is left.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvirel.nmtaxi.R;

public class TiendaActivity extends BaseActionBarActivity {
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tienda);
		configurarActionBar(true);
		mWebView = (WebView) findViewById(R.id.activity_main_webview);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(myUrlTienda);
        mWebView.setWebViewClient(new MyAppWebViewClient());
	}
	
	@Override
	public void onBackPressed() {
		// If the page history is empty, back falls through to the normal activity back handling.
		if (mWebView.canGoBack()) {
	        mWebView.goBack();
	    } else {
	        super.onBackPressed();
	    }
	}
	
	/**
	 * The host match is a suffix test, so a subdomain of the store host also stays inside the
	 * WebView. An opaque URL such as a mailto: link has a null host and is always sent out.
	 */
	public class MyAppWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = Uri.parse(url).getHost();
			// Returning false lets the WebView load the URL itself.
			if (host != null && host.endsWith(Uri.parse(myUrlTienda).getHost())) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));                    
			view.getContext().startActivity(intent);
			// Returning true tells the WebView not to load this URL, since another app now handles
			// it.
			return true;
		}
	}
}
