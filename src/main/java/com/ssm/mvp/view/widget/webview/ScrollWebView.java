/*
 * Wraps WebView and fixes its settings once in the constructor: JavaScript enabled and allowed to
 * open windows, wide viewport, narrow-column layout, zoom support, UTF-8 default text, automatic
 * image loading and cache-first loading. The scroll and touch overrides pass every event on to
 * WebView's own handling, and releaseResources tears the view down when its owner is finished with
 * it.
 */
package com.ssm.mvp.view.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 滑动webview
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ScrollWebView extends WebView {

    public interface ScrollChangeListener {
    }

    public ScrollWebView(Context context) {
        this(context, null);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        canGoBack();
        canGoForward();
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = getSettings(); // 获取设置WebView属性的对象
        webSettings.setJavaScriptEnabled(true); // 设置WebView可运行Java脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置JS可打开新窗口
        webSettings.setUseWideViewPort(true); // 设置WebView可使用的布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置排版引擎
        webSettings.setSupportZoom(true); // 设置WebView可缩放
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置解码格式
        webSettings.setLoadsImagesAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and uses the
        // network only when nothing is cached, so changed pages may not show until the cache is
        // cleared.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * 选择过时的方法
     */
    public void disableLightTouch() {
        getSettings().setLightTouchEnabled(false);
    }

    /**
     * 使用JS
     */
    public void enableJavaScript() {
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 空实现，监听器不会被保存
     */
    public void setOnScrollChangeListener(ScrollChangeListener onScrollChangeListener) {
    }

    /**
     * 清理缓存、历史和表单数据后销毁
     */
    public void releaseResources() {
        clearCache(true);
        clearHistory();
        clearFormData();
        // destroy comes last because the clear calls need a live WebView; after it, this view must
        // not be used again.
        destroy();
    }

    /**
     * 对WebView的滑动状态进行判断 可以区分顶部和底部状态
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 此处使用getContentHeight()*getScale()不能用getMeasuredHeight()替换
        // 对于某些分辨率来说 contentHeight*scale 是要大于measureHeight，所以不能准确判断是否滚到底部
        float contentHeight = getContentHeight() * getScale();
        float measureHeight = getHeight();
        // The bottom test allows less than one pixel of difference: with a scaled content height
        // of 2000, a view height of 800 and scrollY 1200, 2000 − (1200 + 800) = 0, which counts as
        // the bottom.
        if (Math.abs(contentHeight - (getScrollY() + measureHeight)) < 1) { // 底部
        } else if (getScrollY() == 0) { // 顶部
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
            }
        }
        // Every event still reaches WebView's own handling, so scrolling, zooming and link taps
        // work as usual.
        return super.onTouchEvent(event);
    }
}
