package com.meldalia.browser;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.share.BaseTitleActivity;

/**
 * The page that the action com.meldalia.action.WEB_CLIENT opens: a title bar showing the page's
 * address and a WebView that loads the "url" extra.
 */
public class WebClientActivity extends BaseTitleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        setTitleText(url);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void getBarColorDefault() {
        finish();
    }

    @Override
    public void getBarColorForSdk() {
    }
}
