/*
 * Shows the privacy policy page in a WebView, with a back button that closes the screen. It turns
 * on JavaScript, DOM storage and database storage, and turns off file access, password saving and
 * zoom. It also sets fit-to-screen layout, a hardware layer and no caching, then loads a fixed
 * remote page.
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

/**
 * 隐私政策
 */

public class AppPrivacyTipsActivity extends AppCompatActivity{
    private ImageView ivAppPrivacyBack;
    private WebView webViewPrivacy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_tips);
        ivAppPrivacyBack=findViewById(R.id.ivAppPrivacyBack);
        webViewPrivacy=findViewById(R.id.webViewPrivacy);

        ivAppPrivacyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webViewPrivacy.setWebChromeClient(new WebChromeClient(){
        });
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webViewPrivacy.setWebViewClient(new WebViewClient(){

        });

        //声明WebSettings子类
        WebSettings webSettings = webViewPrivacy.getSettings();

        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        webViewPrivacy.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //webview 开启localstroage
        webSettings.setDomStorageEnabled(true);

        //webview 开启
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(false);                          //禁止访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);     //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);                    //支持自动加载图片
        webSettings.setDefaultTextEncodingName("UTF-8");                  //设置编码格式
        webSettings.setSavePassword(false);                               //设置WebView是否保存密码
        // Wide viewport makes the WebView honour the page's viewport meta tag, and overview mode
        // on the next line zooms an oversized page out to fit.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);                        //缩放至屏幕的大小
        webSettings.setSupportZoom(false);                                //不支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);      //设置布局算法

        //webview 开启硬件加速
        webViewPrivacy.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // With no caching, every opening fetches the page from the network. An edited policy
        // therefore shows at once, but the page cannot load without a connection.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);        //不使用缓存

        webViewPrivacy.loadUrl("https://web.example/app-privacy/page.html");
    }
}
