/*
 * Shows a help page in a WebView with JavaScript and caching turned on, and keeps link navigation
 * inside the same view. The back key walks the page history, and a loading image is hidden once a
 * page finishes. On a load error the activity shows a toast and swaps the page for a blank one.
 */
package com.alibaba.adi.collie.ui.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.ui.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private final String HOMEPAGE = "http://help.example/?c=faq";
    private ImageView loadingImage;
    private WebView mWebView;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is in place before BaseActivity's onCreate runs, and initWebView needs
        // it to find its views by id.
        setContentView(R.layout.activity_webview);
        super.onCreate(savedInstanceState);
        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the WebView history, and only when there is nothing left to go
        // back to does the default key handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView() {
        loadingImage = (ImageView) findViewById(R.id.WebLoadingProgressBar);
        mWebView = (WebView) findViewById(R.id.webview);
        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they have expired, and goes to
        // the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        mWebView.setBackgroundColor(getResources().getColor(R.color.none));
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(HOMEPAGE);
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            // 加载完成之后，进行相关的操作
            if (loadingImage.isShown()) {
                loadingImage.setVisibility(View.GONE);
            }
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            Toast.makeText(WebViewActivity.this, "网页加载出错！", Toast.LENGTH_LONG).show();

            // Loading about:blank replaces the WebView's own error page with an empty one after
            // the toast.
            view.loadUrl("about:blank");
        }

    }

}
