/*
 * Shows one article's web page in a WebView. The Resource arrives as a Serializable Intent extra,
 * which setupWindow reads. initViews binds the views and configures the WebView, and onViewsReady
 * starts the loading animation and loads linkUrl. The animation runs until onPageFinished hides it
 * and reveals the WebView. Back presses step through the WebView history before leaving, and
 * onDestroy releases the WebView.
 */
package com.mibelor.fortnite.ui;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mibelor.fortnite.R;
import com.mibelor.fortnite.base.BaseActivity;
import com.mibelor.fortnite.base.Presenter;
import com.mibelor.fortnite.retrofit.ApiService;
import com.mibelor.fortnite.util.Logger;
import com.mibelor.fortnite.util.NetworkUtils;
import com.ldoublem.loadingviewlib.view.LVBlock;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private LVBlock loadingView;
    private ApiService.Json.Result.Resource resource;

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
        // This must happen before onViewsReady, which reads resource.linkUrl.
        resource = (ApiService.Json.Result.Resource) getIntent().getSerializableExtra("resource");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_article_detail);

        TextView tvTitle = findViewById(R.id.tv_top_title);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle.setText(getResources().getString(R.string.article_detail));

        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.loading_view);

        initWebView();
    }

    @Override
    protected void onViewsReady() {
        loadingView.startAnim();
        webView.loadUrl(resource.linkUrl);
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        // With a wide viewport and overview mode, pages are laid out at their own width and then
        // zoomed out to fit the screen.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Fall back to cached pages when offline
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the
            // network only when nothing is cached. The mode is chosen once, when the WebView is
            // set up.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log("WebViewClient", "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log("WebViewClient", "onPageFinished");
                // This runs again for each later page, where these calls simply repeat the same
                // final state.
                loadingView.stopAnim();
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history to go back to; otherwise the normal Back
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before super.onDestroy to release its resources; it must not be
        // used after this.
        webView.destroy();
        super.onDestroy();
    }

}
