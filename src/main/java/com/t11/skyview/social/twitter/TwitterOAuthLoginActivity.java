/*
 * Shows an OAuth authorization page in a WebView, taking the page URL from the
 * "authentication_url" extra. When navigation reaches a URL containing "oauth_verifier=", the
 * activity returns RESULT_FIRST_USER, with that full URL under the "oauth_verifier" extra, and
 * finishes. It also overrides startActivity so that only some intents are actually launched.
 */
package com.t11.skyview.social.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.t11.skyview.R;

public class TwitterOAuthLoginActivity extends Activity {
    public WebView webView;

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            final Uri uri = intent.getData();
            final String action = intent.getAction();

            // ACTION_SEND intents are dropped. Other intents are launched only if they have no
            // data URI, or if the URI has an empty path and a scheme that is empty or lacks
            // "market". A data URI with a non-empty path is never passed on.
            if (action != null && action.equals(Intent.ACTION_SEND)) {
                // Share intents are ignored.
            } else if (uri == null ||
                    (TextUtils.isEmpty(uri.getPath()) &&
                            (TextUtils.isEmpty(uri.getScheme()) || !uri.getScheme().contains("market")))) {
                Log.e("WWW", "intent:" + intent);
                super.startActivity(intent);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String apiURI = intent.getStringExtra("authentication_url");
        // With a missing or empty extra, no layout is set and the activity shows nothing.
        if (apiURI != null && apiURI.length() > 0) {
            setContentView(R.layout.activity_twitter_login);
            webView = (WebView) findViewById(2131296686);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true); // html,JavaScript support
            // Pages are always fetched from the network rather than the cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setBuiltInZoomControls(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(apiURI);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The whole URL is returned, not just the verifier value, so the caller must
                    // extract the parameter itself.
                    if (url.contains("oauth_verifier=")) {
                        final Intent returnIntent = new Intent();
                        final Bundle bundle = new Bundle();
                        bundle.putString("oauth_verifier", url);
                        returnIntent.putExtras(bundle);
                        setResult(Activity.RESULT_FIRST_USER, returnIntent);
                        finish();
                    }
                    // Every URL, including the verifier one, is loaded in this same WebView.
                    // Returning true keeps the system from handing the URL to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }
}
