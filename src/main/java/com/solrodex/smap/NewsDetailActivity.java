/*
 * Shows a single news article in a WebView by loading a local HTML file whose URL comes from a
 * format string resource. The app's content directory and the "newsId" extra are filled into that
 * format. onDestroy stops the WebView, detaches it from its parent layout and destroys it before
 * the activity's own teardown.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * ニュース詳細画面
 */
public class NewsDetailActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(resourceHelper.getLayoutId("webview_layout"));
        setPageTitle("page_title_news_detail", null);
        initHeader();

        String newsUuid = getIntent().getStringExtra("newsId");

        webView = (WebView) findViewById(resourceHelper.getIdentifier("wv_mainView", "id"));
        // The format receives two arguments, the content directory path and the news id; a missing
        // extra is formatted as the text "null".
        String url = String.format(resourceHelper.getString("html_file_path_news_format"), getFilesDir() + "/content/", newsUuid);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The parent may be absent, so removal from it is guarded, while the WebView itself is
        // still stopped, cleared and destroyed.
        RelativeLayout lp = (RelativeLayout) findViewById(getViewId("layout_webViweBase"));
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.clearCache(true);
            this.webView.destroyDrawingCache();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            if (lp != null) {
                lp.removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

}
