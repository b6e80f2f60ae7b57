/*
 * Shows the user agreement or the privacy policy as a local HTML page from the app assets in a
 * WebView. The "type" extra picks the page and the toolbar title, and the system language picks
 * the Chinese or English file. The WebView is then set up for scripts, zoom and fitting the page
 * to the screen width.
 */
package com.sysato.x1dosingpump.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysato.x1dosingpump.R;

public class UserProtocolActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus(true);
        StatusBarLightMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution_method);
        // Only the language code is compared, so every zh locale gets the Chinese page and all
        // other languages get the English one.
        String lang = getResources().getConfiguration().locale.getLanguage();
        webView = findViewById(R.id.web_view);
        // A missing extra defaults to 1, the user agreement; any value other than 1 or 2 loads no
        // page and sets no title.
        if (getIntent().getIntExtra("type", 1) == 1) {//用户使用协议
            initMainToolBar(getString(R.string.user_agreement));
            //中文环境显示中文版本，否则显示英文版本
            if (lang.equals("zh")) {
                webView.loadUrl("file:///android_asset/X1 Pump_User_Use_Agreement_Chinese.html");
            } else {

                webView.loadUrl("file:///android_asset/X1 Pump_User_Use_Agreement.html");
            }
        }else if (getIntent().getIntExtra("type", 1) == 2) {//隐私政策协议
            initMainToolBar(getString(R.string.privacy_policy));
            //中文环境显示中文版本，否则显示英文版本
            if (lang.equals("zh")) {
                webView.loadUrl("file:///android_asset/X1PumpPrivacyPolicyChinese.html");
            } else {

                webView.loadUrl("file:///android_asset/X1PumpPrivacyPolicy.html");
            }
        }
        // 获取WebView设置实体
        WebSettings settings = webView.getSettings();
// 设置 WebView 是否可以执行js代码
        settings.setJavaScriptEnabled(true);
        // 是否使用 WebView 的广域视图
// 可以根据 HTML 标签的 viewport 元素调整页面尺寸
        settings.setUseWideViewPort(true);
// 设置 WebView 是否支持缩放
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
// 设置 WebView 布局类型
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
// 缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);

        settings.setBuiltInZoomControls(true);//设置WebView自身的缩放控件
        settings.setLoadsImagesAutomatically(true);
        // With a WebViewClient set, links in the page open inside this WebView instead of being
        // handed off to a browser.
        webView.setWebViewClient(new WebViewClient());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy releases the WebView.
        webView.removeAllViews();
        webView.destroy();
    }
}
