/*
 * Sets up a WebView subclass whose settings are configured in one place. Each constructor passes
 * its context through ContextExtKt.getFixedContext before calling super and init. init turns on
 * JavaScript, DOM storage, the database and app cache, zoom, multiple windows and file access. It
 * blocks cross-origin access from file URLs and blocks mixed content, then renders on a hardware
 * layer.
 */
package com.almetia.ecalllite.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.almetia.ecalllite.extension.ContextExtKt;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        // The same adjusted context is given to both the superclass and init.
        super(ContextExtKt.getFixedContext(context));
        init(ContextExtKt.getFixedContext(context));
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(ContextExtKt.getFixedContext(context), attrs);
        init(ContextExtKt.getFixedContext(context));
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ContextExtKt.getFixedContext(context), attrs, defStyleAttr);
        init(ContextExtKt.getFixedContext(context));
    }

    private void init(Context context) {
        // setAcceptThirdPartyCookies exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // An https page will not load http subresources.
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        getSettings().setMediaPlaybackRequiresUserGesture(false);//自动播放媒体
        // With multiple windows supported, window.open requests go to
        // WebChromeClient.onCreateWindow, and no window opens unless that callback handles them.
        getSettings().setSupportMultipleWindows(true);//多窗口打开
        getSettings().setDefaultTextEncodingName("UTF-8");//设置默认编码格式

        getSettings().setAllowFileAccess(true);//设置可以访问文件
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        getSettings().setSavePassword(true);//保存密码

        getSettings().setSaveFormData(true);//保存表单数据

        getSettings().setSupportZoom(true);

        // Fixed at 100 percent so the system font scale does not resize page text.
        getSettings().setTextZoom(100);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据。

        getSettings().setDomStorageEnabled(true);//开启dom缓存

        getSettings().setDatabaseEnabled(true);
        getSettings().setAppCacheEnabled(true);//开启缓存功能
        // 1024 * 80 bytes, that is 80 KB.
        getSettings().setAppCacheMaxSize(1024 * 80);//设置缓存大小

        getSettings().setBuiltInZoomControls(true);//启用内置缩放控件
        // Both false, so pages loaded from file URLs cannot script other files or origins even
        // though file access is enabled.
        getSettings().setAllowUniversalAccessFromFileURLs(false);//是否允许通过file url加载的Javascript可以访问其他的源，包括其他的文件和http，https等其他的源。
        getSettings().setAllowFileAccessFromFileURLs(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


}
