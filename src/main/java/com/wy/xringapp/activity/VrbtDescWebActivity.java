/*
 * Shows a fixed web page in a WebView on its own screen, with a back image that closes the
 * activity. onCreate finds the views, sets the WebView clients and settings, and calls loadUrl
 * last, so each setting is in place before the page is requested.
 */
package com.wy.xringapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.wy.xringapp.R;

public class VrbtDescWebActivity extends AppCompatActivity {

    /**
     * The only page this screen loads; nothing is read from the starting Intent.
     */
    private final String WEB_URL = "https://web.app.example/app-privacy/vrbt-desc.html";

    private ImageView ivVrbtDescBack;

    private WebView webViewVrbtDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vrbt_desc);

        ivVrbtDescBack = (ImageView)findViewById(R.id.ivVrbtDescBack);
        webViewVrbtDesc = (WebView)findViewById(R.id.webViewVrbtDesc);

        // 关闭（返回）
        ivVrbtDescBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webViewVrbtDesc.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps links followed inside this WebView instead of passing them
        // to another app.
        webViewVrbtDesc.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webViewVrbtDesc.getSettings();
        webSettings.setJavaScriptEnabled(true);

        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");

        webViewVrbtDesc.getSettings().
                setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);

        // 开启 database storage API功能
        webSettings.setDatabaseEnabled(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE fetches the page from the network on each load, so any cache enabled above
        // is not used to serve it.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);

        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        // With the wide viewport, the page lays out at its own viewport width and is then scaled
        // down to fit the screen; zoom is off, so the user cannot change that scale.
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webViewVrbtDesc.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewVrbtDesc.loadUrl(WEB_URL);
    }


}
