/*
 * Activity that shows a web page in a WebView under a CommonToolBar, taking the page URL and an
 * optional title from its launching intent.
 */
package com.bc.lmsp.components;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bc.lmsp.R;
import com.bc.lmsp.utils.Utils;

public class CommonWebView extends AppCompatActivity {
    protected CommonToolBar webViewToolBar;
    protected WebView webview;
    protected AppCompatActivity mActivity;
    /**
     * Set once the layout and WebView setup have run, so onCreate skips them when it is already
     * true.
     */
    protected boolean initSign = false;

    public CommonWebView() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initSign) {
            initSign = true;
            setContentView(R.layout.activity_common_webview);
            webview = (WebView) findViewById(R.id.webview1);
            webViewToolBar = (CommonToolBar) findViewById(R.id.webViewToolBar);
            init();
        }
    }

    /**
     * Wires the toolbar into the page client, which later replaces the title with the page's own
     * title when a page finishes.
     */
    protected void init() {
        mActivity = this;
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String ua = webSettings.getUserAgentString();
        StringBuffer sb = new StringBuffer(ua);
        // Pages receive the device user agent with this marker appended.
        sb.append("/app/lm/");
        webSettings.setUserAgentString(sb.toString());
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        CommonWebViewClient webViewClient = new CommonWebViewClient(this, webViewToolBar);
        webview.setWebViewClient(webViewClient);
        WebView.setWebContentsDebuggingEnabled(true);
        webview.setWebChromeClient(new CommonWebViewChromeClient(this, webview));
        Intent intent = getIntent();
        // Each extra is used only when present and non-empty; without a url nothing is loaded.
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            if (!Utils.isEmpty(title)) {
                webViewToolBar.setToolbarTxt(title);
            }
        }
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            if (!Utils.isEmpty(url)) {
                webview.loadUrl(url);
            }
        }
    }
}
