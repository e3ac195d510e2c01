/*
 * Shows a web page inside the app: it inflates its layout, sets up the WebView for script and
 * DOM-storage pages, then loads the address passed as the intent's "url" extra.
 */
package com.wy.xringapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wy.xringapp.R;

/**
 * 显示 "url" 参数的网页（banner 链接、会员开通页）
 */
public class MyWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_web_view);
        WebView webView = (WebView) findViewById(R.id.my_web_view_wv);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an outside browser; without the extra the view stays blank.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
