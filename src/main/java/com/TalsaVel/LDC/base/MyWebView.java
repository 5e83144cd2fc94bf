package com.TalsaVel.LDC.base;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.title.TitleFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Opens the web address given in the String extra "url" (a banner link or the self-registration
 * link). The page's own title is shown in the title bar.
 */
@ContentView(R.layout.activity_my_web_view)
public class MyWebView extends BaseActivity {
    @ViewInject(R.id.webview)
    private WebView webView;

    private TitleFragment titleFragment;
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        // Linked pages are web pages with scripts (forms, banners).
        webView.getSettings().setJavaScriptEnabled(true);
        // Links followed inside the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleFragment.setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle("");
        titleFragment.caculate();
    }
}
