/*
 * Full-size page with a TitleBar on top and a WebView filling the rest. It loads the given URL on
 * construction, and loadHtml can later replace that page with markup. JavaScript and DOM storage
 * are on, and pages whose certificate fails validation are cancelled.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.TitleBar;

public class WebPageView extends FrameLayout {
    private TitleBar mTitleBar;
    private FrameLayout mWebContainer;
    private WebView mWebView;

    public WebPageView(@NonNull Context context, String url, String title) {
        super(context);

        setBackgroundColor(0xfff1f3f5);

        mTitleBar = new TitleBar(context);
        mTitleBar.setTitle(title);
        addView(mTitleBar);

        mWebContainer = new FrameLayout(context);
        mWebContainer.setBackgroundColor(0xff200a17);

        mWebView = new WebView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of page contents is turned on, process-wide, for debuggable builds
            // only.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebContainer.addView(mWebView);
        addView(mWebContainer);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.loadUrl(url);

        // From API 21, compatibility mode lets a secure page load some insecure subresources, as
        // the WebView decides.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate does not validate
                handler.cancel();
            }
        });
    }

    /**
     * Replaces the current page with the given markup; a null base URL loads it as about:blank, so
     * relative links are not resolved.
     */
    public void loadHtml(String html) {
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Takes the full spec sizes whatever their mode. The title bar keeps its natural height and
     * the web area gets the rest, for example 640 - 48 = 592px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);

        mTitleBar.measure(widthMeasureSpec, 0);
        ViewUtils.measureView(mWebContainer, w, h - mTitleBar.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewUtils.layoutView(mTitleBar, 0, 0);
        ViewUtils.layoutView(mWebContainer, 0, mTitleBar.getMeasuredHeight());
    }
}
