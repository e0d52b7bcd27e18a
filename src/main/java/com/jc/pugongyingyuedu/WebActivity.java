/*
 * Shows web pages inside the app. It loads a fixed start page, keeps every clicked link in the
 * same view, and lets the back key step back through the view's history before the screen closes.
 */
package com.jc.pugongyingyuedu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 程序内部浏览网页：打开搜索引擎首页，点击的链接在本页内打开，返回键先回到上一页。
 */
public class WebActivity extends AppCompatActivity {

    static final String START_PAGE = "https://www.baidu.com/";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.webview_web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the url here means the link is taken as handled, so
                // it stays in this view instead of being passed on.
                return true;
            }
        });
        webView.loadUrl(START_PAGE);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
