/*
 * Collects the parts of a web screen through chained setters: lifecycle callbacks, the web view,
 * its client and chrome client, a url loader, statistics and a keep-alive flag. build() creates a
 * BaseWebViewFragment and passes this builder to fragment.init, which reads the values back
 * through the getters. Anything not set stays null, and keepAlive stays false.
 */
package com.cyviren.compass.business.widget.webview;

import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.cyviren.compass.business.widget.webview.client.BaseClient;
import com.cyviren.compass.business.widget.webview.hybrid.IWebViewStatistics;

public final class WebViewBuilder {
    private WebViewLifecycle lifecycle;
    private JaldevelWebView webView;
    private BaseClient client;
    private IUrlLoadable urlLoader;
    private WebChromeClient chromeClient;
    private boolean keepAlive;
    private IWebViewStatistics statistics;
    private DownloadListener downloadListener;
    private JaldevelWebView.OnWebViewTouchListener touchListener;
    private JaldevelWebView.OnWebViewOverScrolledListener overScrolledListener;



    /**
     * Each call creates a new fragment, and init receives this builder, so it sees whatever has
     * been set at the moment of the call; one builder can be built more than once.
     */
    public BaseWebViewFragment build() {
        final BaseWebViewFragment fragment = new BaseWebViewFragment();

        fragment.init(this);

        return fragment;
    }

    /**
     * Package-private getters serve the fragment in this package; the public ones can also be read
     * from other packages.
     */
    DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public JaldevelWebView.OnWebViewOverScrolledListener getOverScrolledListener() {
        return overScrolledListener;
    }

    public JaldevelWebView.OnWebViewTouchListener getTouchListener() {
        return touchListener;
    }

    WebViewLifecycle getLifecycle() {
        return lifecycle;
    }

    IUrlLoadable getUrlLoader() {
        return urlLoader;
    }

    WebChromeClient getChromeClient() {
        return chromeClient;
    }

    JaldevelWebView getWebView() {
        return webView;
    }

    /**
     * Hands back the BaseClient given to setWebViewClient, typed as a plain WebViewClient.
     */
    WebViewClient getWebViewClient() {
        return client;
    }

    public IWebViewStatistics getStatistics() {
        return statistics;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * 设置 WebViewLifecycle
     *
     * @param lifecycle WebViewLifecycle 对象
     * @return WebViewBuilder
     */
    public WebViewBuilder setLifecycle(WebViewLifecycle lifecycle) {
        this.lifecycle = lifecycle;
        return this;
    }



    /**
     * Stays false unless set here.
     */
    public WebViewBuilder setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * 设置 IUrlLoadable
     *
     * @param urlLoader = IUrlLoadable对象
     * @return WebViewBuilder
     */
    public WebViewBuilder setUrlLoader(IUrlLoadable urlLoader) {
        this.urlLoader = urlLoader;
        return this;
    }

    /**
     * 设置 WebChromeClient
     *
     * @param chromeClient = WebChromeClient对象
     * @return WebViewBuilder
     */
    public WebViewBuilder setChromeClient(WebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
        return this;
    }

    /**
     * Chained like the other setters; returns this builder for the next call.
     */
    public WebViewBuilder setWebView(JaldevelWebView webView) {
        this.webView = webView;
        return this;
    }

    public WebViewBuilder setWebViewClient(BaseClient client) {
        this.client = client;
        return this;
    }

    /**
     * 设置统计
     * @param webViewStatistic 统计实现类
     * @return WebViewBuilder
     */
    public WebViewBuilder setStatistics(IWebViewStatistics webViewStatistic) {
        this.statistics = webViewStatistic;
        return this;
    }
}
