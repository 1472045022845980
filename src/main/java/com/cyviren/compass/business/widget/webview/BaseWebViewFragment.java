/*
 * Hosts a JaldevelWebView in a FrameLayout alongside an empty/error view, progress bar and Lottie
 * loading view from its layout, all configured from a WebViewBuilder via init. onCreateView
 * creates or reuses the WebView, attaches it, and applies settings and the builder's clients.
 * onViewCreated passes the EXTRA_URL argument to the URL loader, which updateView also uses for
 * later URLs. The builder's lifecycle callback receives attach, resume, pause, visibility and
 * destroy events. onDestroyView tears the WebView down, so a later view creation starts with a new
 * one.
 */
package com.cyviren.compass.business.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.valnetec.drive.R;
import com.cyviren.compass.business.widget.webview.hybrid.IWebViewStatistics;
import com.cyviren.compass.ui.lottie.DynamicHostLottieView;
import com.cyviren.compass.ui.webview.IBaseWebView;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.WebProgressBar;

import java.lang.reflect.Method;

public final class BaseWebViewFragment extends BaseFragment implements View.OnClickListener, IBaseWebView {
    public static final String TAG = "BaseWebViewFragment";
    public static final String EXTRA_URL = "extra_url";

    // 判断是否有错误
    private boolean mIsError = false;
    /**
     * destroyWebView empties this container before destroying the WebView.
     */
    private FrameLayout mWebViewContainer;
    // 缺省展示View
    private EmptyView mEmptyView;
    // 进度条
    private WebProgressBar mProgressBar;

    private DynamicHostLottieView mLottieAnimationView;

    /**
     * Taken from builder.isKeepAlive() in init; it switches zoom and the built-in zoom controls.
     */
    private boolean isSupportZoom;//是否能缩放

    /**
     * Either supplied by the builder or built in initView. It is null after destroyWebView or if
     * construction threw.
     */
    private JaldevelWebView mWebView;

    /**
     * Reports once per tap on the empty view, before the reload.
     */
    private IWebViewStatistics mWebViewStatistics;

    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private DownloadListener mDownloadListener;
    /**
     * Loads both the initial EXTRA_URL and every updateView URL; with no loader, nothing is
     * loaded.
     */
    private IUrlLoadable mUrlLoadable;
    private WebViewLifecycle mStateCallback;
    private JaldevelWebView.OnWebViewOverScrolledListener onWebViewOverScrolledListener;
    private JaldevelWebView.OnWebViewTouchListener onWebViewTouchListener;

    public BaseWebViewFragment() {

    }

    /**
     * 请不要在构造函数和 setUserVisibleHint 中调用此方法
     * 在 onDestroyView 中请及时调用 destroy
     */
    private void destroyWebView() {
        // Hides and detaches the view, stops loading, and drops the client and download listener.
        // It then clears cache, form data, history, matches and SSL choices, breaks the link back
        // to this fragment, and destroys the WebView. Nulling the field afterwards makes canGoback
        // and goBack return false and lets the next onCreateView build a new WebView.
        if (mWebView == null) {
            return;
        }
        mWebView.setVisibility(View.GONE);
        mWebViewContainer.removeAllViews();
        mWebView.stopLoading();
        mWebView.setWebViewClient(null);
        mWebView.setDownloadListener(null);
        mWebView.clearCache(false);
        mWebView.destroyDrawingCache();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.clearSslPreferences();
        mWebView.removeAllViews();
        mWebView.setWebViewFragment(null);
        mWebView.destroy();
        // 尽可能清理干净
        mWebView = null;
    }

    // 在 API 17 上若辅助功能已开启，则通过反射将其状态置为关闭
    private void disableAccessibility(Context context) {
        // Runs only on API 17 with accessibility on, where reflection calls AccessibilityManager's
        // hidden setState with 0. Any reflection failure is swallowed, leaving the state as it
        // was.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && context != null) {
            try {
                AccessibilityManager am =
                        (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!am.isEnabled()) {
                    return;
                }
                Method set = am.getClass().getDeclaredMethod("setState", int.class);
                set.setAccessible(true);
                set.invoke(am, 0);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    private String getString(String key) {
        return getString(key, null);
    }

    /**
     * def is returned only when there are no arguments; with arguments present, a missing key
     * still yields null.
     */
    private String getString(String key, String def) {
        if (getArguments() != null) {
            return getArguments().getString(key);
        }

        return def;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initBaseWebSettings() {
        // Zoom follows isSupportZoom, and pages fit through wide viewport and overview mode. Text
        // scaling is fixed at 100 percent, DOM storage is on, and file access is off, including
        // from file URLs.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(isSupportZoom);
        if (isSupportZoom) {
            webSettings.setBuiltInZoomControls(true);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // The builder-supplied clients and download listener are set only if present, so the
        // WebView defaults stay otherwise.
        if (mWebViewClient != null) {
            mWebView.setWebViewClient(mWebViewClient);
        }

        if (mWebChromeClient != null) {
            mWebView.setWebChromeClient(mWebChromeClient);
        }

        if (mDownloadListener != null) {
            mWebView.setDownloadListener(mDownloadListener);
        }
        // Exposes the host activity to page JavaScript under the name jaldevel; on API 17 and
        // later only its methods annotated @JavascriptInterface are callable.
        mWebView.addJavascriptInterface(getActivity(), "jaldevel");

        // The touch and overscroll listeners are passed even when null.
        mWebView.setWebViewTouchListener(onWebViewTouchListener);
        mWebView.setOnWebViewOverScrolledListener(onWebViewOverScrolledListener);
    }

    @SuppressLint("InlinedApi")
    private void initView(View rootView) {

        // A builder-supplied WebView, or one not yet destroyed, is reused. If construction throws,
        // the activity is finished and the method returns before the other views are looked up,
        // leaving mWebView null.
        if (mWebView == null) {
            try {
                mWebView = new JaldevelWebView(getActivity());
            }catch (Exception e) {
                e.printStackTrace();
                if(getActivity()!=null){
                    getActivity().finish();
                }
                return;
            }

        }
        mWebView.setWebViewFragment(this);
        //使用FrameLayout 作为webView的容器

        mWebViewContainer = (FrameLayout) rootView.findViewById(R.id.content_webview);
        //需要先将 WebView 从其父容器中移除，然后再重新设置
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeAllViews();
        }
        // addView needs a WebView without a parent, which is why it is first removed from any
        // earlier parent.
        mWebViewContainer.addView(mWebView);

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        // Taps on the empty view reach onClick, which reports statistics and reloads.
        mEmptyView.setRefreshListener(this);
        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mLottieAnimationView = rootView.findViewById(R.id.loading_lottie);
        mLottieAnimationView.setSafeMode(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webview_fragment, container, false);
        // Accessibility is switched off before the WebView is created, and settings are applied
        // only if a WebView exists.
        disableAccessibility(getContext());
        initView(rootView);
        if (mWebView != null) {
            initBaseWebSettings();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing loads if WebView creation failed. The URL is the EXTRA_URL argument, null when
        // absent, and the lifecycle onAttach follows the load request.
        if (mWebView == null) {
            return;
        }
        if (mUrlLoadable != null) {
            mUrlLoadable.loadUrl2(this, getString(EXTRA_URL));
        }
        if (mStateCallback != null) {
            mStateCallback.onAttach(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStateCallback != null) {
            mStateCallback.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mStateCallback != null) {
            mStateCallback.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The callback hears of destruction while the WebView still exists; destroyWebView then
        // releases it before the base teardown.
        if (mStateCallback != null) {
            mStateCallback.onDestroy();
        }
        destroyWebView();
        super.onDestroyView();
    }

    /**
     * This may run before onCreateView, so the callback can find getWebView still returning null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        String msg = "setUserVisibleHint = " + isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (mStateCallback != null) {
            mStateCallback.onVisibilityChanged(this, isVisibleToUser);
        }
    }

    public boolean canGoback() {
        if (mWebView == null) {
            return false;
        }
        return mWebView.canGoBack();
    }

    /**
     * True only when a history step was taken. It is false when the WebView is destroyed or on the
     * first page, which lets the activity finish instead.
     */
    public boolean goBack() {
        boolean handle =false;
        if(mWebView==null){
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            handle = true;
        }
        return handle;
    }

    /**
     * Must run before onCreateView for the clients, listeners and a supplied WebView to be
     * applied; a null builder WebView keeps the current one.
     */
    void init(@NonNull WebViewBuilder builder) {
        this.mUrlLoadable = builder.getUrlLoader();
        this.mStateCallback = builder.getLifecycle();
        this.mWebViewClient = builder.getWebViewClient();
        this.mWebChromeClient = builder.getChromeClient();
        this.mDownloadListener = builder.getDownloadListener();
        if (builder.getWebView() != null) {
            this.mWebView = builder.getWebView();
        }
        this.mWebViewStatistics = builder.getStatistics();
        this.isSupportZoom = builder.isKeepAlive();
        this.onWebViewOverScrolledListener = builder.getOverScrolledListener();
        this.onWebViewTouchListener = builder.getTouchListener();
    }

    @Override
    public void onClick(View v) {
        if (mWebViewStatistics != null) {
            mWebViewStatistics.reportStatistics();
        }
        refresh();
    }

    /**
     * 将URL更新到WebView中
     *
     * @param url url
     */
    public void updateView(String url) {
        if (mUrlLoadable != null) {
            mUrlLoadable.loadUrl2(this, url);
        }
    }

    /**
     * 刷新网页
     */
    public void refresh() {
        // Hides the empty view and its refresh button, clears the error flag and reloads the
        // current page. It needs the WebView and empty view set up by onCreateView.
        if (mEmptyView.getVisibility() != View.GONE) {
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.setRefreshVisibility(View.GONE);
        }
        mIsError = false;
        mWebView.reload();
    }

    /**
     * 是否有错误
     */
    public boolean isError() {
        return mIsError;
    }

    /**
     * 设置错误
     */
    public void setError(boolean isError) {
        // Only setError can set the flag true; refresh resets it to false.
        this.mIsError = isError;
    }

    /**
     * The arguments carry EXTRA_URL for onViewCreated, so set them before the view is created.
     */
    public void setFragmentArguments(@Nullable Bundle data) {
        setArguments(data);
    }

    /**
     * 获取WebView，谨记，已经销毁的 WebView 无法使用
     */
    public WebView getBaseWebView() {
        // Same object as getWebView; null after onDestroyView or after failed creation.
        return mWebView;
    }

    /**
     * 获取状态提示
     */
    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    /**
     * 获取进度条
     */
    public WebProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * 获取加载动画
     */
    public LottieAnimationView getLottieAnimationView() {
        return mLottieAnimationView;
    }

    /**
     * 获取DuBoxWebView
     */
    public JaldevelWebView getWebView() {
        return mWebView;
    }
}
