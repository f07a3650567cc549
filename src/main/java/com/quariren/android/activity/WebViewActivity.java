/*
 * In-app browser with JavaScript and DOM storage turned on. Its client shows the progress bar
 * while a page loads and puts the page title in the toolbar. The web history is saved with the
 * instance state and restored on recreation, and the start page is loaded only when that fails.
 * Subclasses change how the start page is requested by overriding loadUrl.
 */
package com.quariren.android.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quariren.android.R;

/**
 * Shows the page given in the "url" extra inside the app. Links stay in this web view; back goes
 * back in its history first.
 */
public class WebViewActivity extends AbstractBaseActivity {

    private WebView webView;
    private View progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        setSupportActionBar((Toolbar) findViewById(R.id.app_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // The page title replaces the app name once the page is there.
                if (getSupportActionBar() != null && !TextUtils.isEmpty(view.getTitle())) {
                    getSupportActionBar().setTitle(view.getTitle());
                }
            }
        });

        final String url = getIntent().getStringExtra("url");
        // Without an address there is nothing to show.
        if (TextUtils.isEmpty(url)) {
            // Closes before loadUrl or restoreState runs.
            finish();
            return;
        }
        // restoreState returns null when nothing could be restored; the start page is loaded then,
        // and on first creation.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            loadUrl(webView, url);
        }
    }

    /**
     * Loads the start page. Subclasses may add request headers.
     */
    protected void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page history so that onCreate can restore it after recreation.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and leaves the screen only when there is no earlier
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen at once, whatever the web history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The web view is destroyed before super.onDestroy; the null check covers a create
            // that ended before the view was found.
            webView.destroy();
        }
        super.onDestroy();
    }
}
