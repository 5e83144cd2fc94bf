/*
 * Shows one article. init sets up the title bar from the "title" extra, then asks
 * /content/article/detail for the article in the "articleId" extra. A reply with code 0 has its
 * HTML loaded into the WebView; other codes go to OkHttpUtils.errorOpera, and a reply that cannot
 * be parsed shows a data error toast.
 */
package com.TalsaVel.LDC.content;

import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.http.OKHttpImp;
import com.TalsaVel.LDC.utils.http.OkHttpUtils;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_article_webview)
public class ArticleWebView extends BaseActivity {
    @ViewInject(R.id.webview)
    private WebView webView;

    private TitleFragment titleFragment;
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        getData();


    }

    private void getData() {
        String url = "/content/article/detail";
        String canshu = "articleId=" + getIntent().getStringExtra("articleId");
        OkHttpUtils.get(context, baseHandler, url, canshu, new OKHttpImp() {
            @Override
            public void onSuccess(String response) {
                Log.d("ArticleWebView", response);

                try {
                    Gson gson = new Gson();
                    ArticleDetailBean bean = gson.fromJson(response, ArticleDetailBean.class);
                    // A missing code or data throws inside the try and ends in the toast.
                    if (bean.code == 0) {
                        // Every <img gets a style so images fit the width; for example, <img
                        // src="a.png"> becomes <img style="height: auto; max-width:100%;"
                        // src="a.png">.
                        String content = bean.data.content.replace("<img", "<img style=\"height: auto; max-width:100%;\"");
                        Log.d("ArticleWebView", bean.data.content);
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    } else {
                        OkHttpUtils.errorOpera(context, bean.code, bean.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initTitle() {
        // The layout must hold the title fragment at R.id.title_fragment, or the calls below fail.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(getIntent().getStringExtra("title"));
        titleFragment.caculate();
    }
}
