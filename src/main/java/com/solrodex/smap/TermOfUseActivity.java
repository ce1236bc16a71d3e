/*
 * Shows the terms of use in a WebView, preferring an HTML file in the files directory's policy
 * folder and otherwise loading the URL held in a string resource. onDestroy stops and detaches the
 * WebView before destroying it.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;

public class TermOfUseActivity extends BaseActivity {
    
    /* WebView部品 */
    WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceHelper.getLayoutId("webview_layout"));
        
        setPageTitle("page_title_term_of_use", null);
        initHeader();
        
        webView = (WebView) findViewById(getViewId("wv_mainView"));
        
        // File領域のデータ
        File file_policy = new File(
                        this.getFilesDir().getAbsolutePath() + "/policy/" +
                        "html_tou.html");
        
        resourceHelper.log(tag, "Path [ " + file_policy.getAbsolutePath() + " ]");
         // File領域にデータが存在しているかチェック
        if (file_policy.exists()) {
            resourceHelper.log(tag, "files/policy/に"
                        + "ファイルが存在");
            // The format resource receives the file's absolute path as its argument.
            webView.loadUrl(String.format(
                resourceHelper.getString("html_file_path_policy_format"),
                file_policy.getAbsolutePath()));
        } else {
            resourceHelper.log(tag, "assetsに"
                + "ファイルが存在");
            //File領域にデータが存在しない場合はASSETS上のデータをロード
            webView.loadUrl(resourceHelper.getString(
                    "html_file_path_term_of_use_guide"));
        }
    }
    
    
    @Override
    public void onDestroy() {
        // Looked up first so the WebView can be removed from its parent before it is destroyed.
        RelativeLayout webViewLayout = (RelativeLayout) findViewById(getViewId("layout_webViweBase"));
       
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
           
            if (webViewLayout != null) {
                webViewLayout.removeView(webView);
            }
            
            webView.removeAllViews();
            webView.destroy();
           
            // Clearing the field makes the null check skip teardown if onDestroy runs again.
            webView = null;
        }
        
        // The base class is torn down only after the WebView is released.
        super.onDestroy();
    }
}
