/*
 * Opens the URL given in the EXTRA_URL intent extra in a WebView for the Twitter sign-in page. The
 * WebView client watches each navigation; once a URL contains the callback string, it reads the
 * verifier query parameter. It returns that value to the calling activity as a RESULT_OK extra,
 * keyed by the same string resource, and finishes.
 */
package com.welberel.wellfit_ya;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welberel.wellfit_ya.util.DebugUtil;

public class WebViewActivity extends BaseActivity {

	final String TAG = "Welberel/WebViewActivity";

    /**
     * Key under which callers must put the page URL to load.
     */
    public static String EXTRA_URL = "extra_url";
    
    private WebView mWebView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle(getString(R.string.twitter_loggin));
        
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        // Without a URL nothing can load; the activity closes with no result set, so the caller
        // receives the default cancelled result.
        if (url == null) {
            DebugUtil.e("Twitter", "URL cannot be null");
            finish();
            return;
        }

        mWebView = (WebView) findViewById(R.id.webview);
        // The client is set before loadUrl so that redirects from the first page already pass
        // through it.
        mWebView.setWebViewClient(new TwitterWebViewClient());
        mWebView.loadUrl(url);
		GetInfoApplication.setCurrentActivity(this);
    }

	@Override
	protected void onWellfitServiceConnected() {
	}

	class TwitterWebViewClient extends WebViewClient {

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Intercept the callback URL and return the OAuth verifier to the caller
            if (url.contains(getResources().getString(R.string.twitter_callback))) {
                Uri uri = Uri.parse(url);
                // Null if the callback URL has no such parameter; it is still returned with
                // RESULT_OK.
                String verifier = uri.getQueryParameter(getString(R.string.twitter_oauth_verifier));

                Intent resultIntent = new Intent();
                resultIntent.putExtra(getString(R.string.twitter_oauth_verifier), verifier);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
                return true;
            }
            // False lets the WebView load every other URL itself.
            return false;
        }
    }
}
