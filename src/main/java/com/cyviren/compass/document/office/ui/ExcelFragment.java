/*
 * Shows a spreadsheet converted into per-sheet html pages in a WebView, with sheet tabs, a zoom
 * percentage label and a second WebView for followed links. Once the office scripts load,
 * startConvert picks ExcelHighLevelConverter or, after the POI jar download, ExcelConverter, and
 * the converter reports back through the ExcelConvertCallback methods. Finished sheets are
 * recorded in mCompletePart. A sheet's page is loaded once it is both finished and selected in
 * mCurrentShowIndex, whichever happens last. Zoom is tracked as a WebView scale where 3 counts as
 * 100%, and both onScaleChanged and doubleTabEnd rely on that.
 */
package com.cyviren.compass.document.office.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.CallBack;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.document.statistics.DocumentConverterLoader;
import com.cyviren.compass.document.ui.DocumentFragment;
import com.cyviren.compass.document.ui.widget.DocumentWebScrollBar;
import com.cyviren.compass.document.ui.widget.DocumentWebView;
import com.cyviren.compass.document.ui.widget.ExcelWebView;
import com.cyviren.compass.document.ui.widget.IWebViewBackCallback;
import com.cyviren.compass.document.ui.widget.IWebViewScaleCallback;
import com.cyviren.compass.office.callback.ExcelConvertCallback;
import com.cyviren.compass.office.constant.OfficeConstants;
import com.cyviren.compass.office.converter.BaseConverter;
import com.cyviren.compass.office.converter.ExcelConverter;
import com.cyviren.compass.office.converter.ExcelHighLevelConverter;
import com.cyviren.compass.office.widget.ExcelTab;
import com.cyviren.compass.office.widget.ITabClickListener;
import com.cyviren.compass.poiconvert.PoiJarLoader;
import com.cyviren.compass.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * excel
 */
public class ExcelFragment extends DocumentFragment implements ExcelConvertCallback,
        IWebViewScaleCallback {
    private static final String TAG = "ExcelFragment";
    /**
     * 双击放大中间比例
     */
    private static final float DEFAULT_DOUBLE_TAP_MID_FACTOR = 1.5f;
    /**
     * Used at 150%, so a second double tap asks for 3 × 1.5 × 2 = 9 as the scale, shown as 300%.
     */
    private static final float DEFAULT_DOUBLE_TAP_MAX_FACTOR = 2f;
    /**
     * Null until startConvert creates it; onDestroy cancels and interrupts it only when set.
     */
    private BaseConverter mConverter;
    private ExcelWebView mWebView;
    private DocumentWebView mHyperlinkView;
    private RelativeLayout mWebContainer;
    private DocumentWebScrollBar mScrollBar;
    private boolean mIsHighLevel = false;// 是否是高级

    private ExcelTab mTabContainer;// 底部tab
    private HorizontalScrollView mTabScrollView;// tab滚动
    private TextView mScalePercent;// 缩放百分比
    /**
     * Indices of sheets whose conversion has completed; a tab click loads a sheet only if its
     * index appears here.
     */
    private List<Integer> mCompletePart = new ArrayList<>(); // 完成sheet列表
    private int mCurrentShowIndex = 0; // 当前显示sheet下标
    /**
     * Index last passed to loadHtml; -1 means no page has been requested yet, so onConvertSuccess
     * loads the shown sheet unless loadHtml already ran for it.
     */
    private int mCurrentLoadSuccessIndex = -1;
    private int mCurrentScalePercent = 100;// 默认100%
    /**
     * Starts at the scale that counts as 100%; onScaleChanged keeps it current and doubleTabEnd
     * divides 3 by it to get back to the base.
     */
    private float mCurrentScale = 3f;
    private TextView scalePercentTV;
    private boolean mIsHideBarMode = false; // 标记是否为顶底栏隐藏模式
    private boolean mHasTab = false; // 是否标记过tab

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document_excel;
    }

    /**
     * While the link view is showing, back steps through its history and, at its start, closes it
     * and shows the sheet again; the key is consumed either way, otherwise the base fragment
     * handles it.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (mHyperlinkView.getVisibility() == View.VISIBLE) {
            if (mHyperlinkView.canGoBack()) {
                mHyperlinkView.goBack();
            } else {
                mHyperlinkView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onBackKeyPressed();
    }

    @Override
    protected void initView() {
        super.initView();
        // A name ending in ".xlsx" selects the high-level converter and the "xlsx" html extension.
        // Every other name goes through the POI jar download. The check ignores case.
        mIsHighLevel = mLocalFile.name().toLowerCase(Locale.ROOT).endsWith(".xlsx");
        mWebContainer = (RelativeLayout) findViewById(R.id.excel_web_container);
        // The sheet view and the link view share one container, and only one is visible at a time,
        // switched by link clicks and back presses.
        mWebView = new ExcelWebView(getContext());
        mWebContainer.addView(mWebView);
        mHyperlinkView = new DocumentWebView(getContext());
        mHyperlinkView.setVisibility(View.GONE);
        mWebContainer.addView(mHyperlinkView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // The raw scale is kept so doubleTabEnd can work out the factor back to the base.
                mCurrentScale = newScale;
                // 3倍缩放对应100%
                mCurrentScalePercent = Math.round((newScale / 3f) * 100);
                mScalePercent.setText(mCurrentScalePercent + "%");
            }

            // Each link followed from a sheet opens in the link view instead, and returning true
            // keeps the sheet view on its page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mHyperlinkView.loadUrl(url);
                mHyperlinkView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                return true;
            }

            // Returning true tells the WebView the lost renderer was handled, so Android does not
            // end the app process.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                super.onRenderProcessGone(view, detail);
                return true;
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        // Built-in zoom is switched off, so zooming goes through ExcelWebView's scale callback and
        // the zoomBy calls in doubleTabEnd.
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        mWebView.setScaleCallback(this);
        mWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a control callback a tap changes nothing; otherwise hide mode toggles,
                // and the tab strip shows only when bars are visible and the file has more than
                // one sheet.
                if (mControlCallback != null) {
                    mIsHideBarMode = !mIsHideBarMode;
                    mControlCallback.onSingleClick();
                    if (!mIsHideBarMode && mHasTab) {
                        mTabScrollView.setVisibility(View.VISIBLE);
                    } else {
                        mTabScrollView.setVisibility(View.GONE);
                    }
                }
            }
        });
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);
        mScrollBar = new DocumentWebScrollBar(getContext());
        mScrollBar.setupLayout(mWebContainer);
        mScrollBar.setStaticUtils(mStaticUtils);
        mWebView.setScrollBar(mScrollBar);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mStaticUtils != null) {
                    mStaticUtils.onLongPress();
                }
                return false;
            }
        });

        mTabScrollView = (HorizontalScrollView) findViewById(R.id.tab_scroll);

        // 超链接webview
        mHyperlinkView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links inside the link view keep loading in that view, building the history that
                // back walks through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                super.onRenderProcessGone(view, detail);
                return true;
            }
        });
        // Passing false clears only the in-memory resource cache and keeps files on disk.
        mHyperlinkView.clearCache(false);
        mHyperlinkView.setVisibility(View.GONE);
        // Mirrors onBackKeyPressed: go back in history first, then close the link view and show
        // the sheet.
        mHyperlinkView.setBackCallback(new IWebViewBackCallback() {
            @Override
            public boolean onKeyBack(int keyCode, KeyEvent event) {
                if (mHyperlinkView.canGoBack()) {
                    mHyperlinkView.goBack();
                } else {
                    mHyperlinkView.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        mScalePercent = (TextView) findViewById(R.id.scale_percent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Conversion starts only after the office scripts load; on failure a toast is posted to
        // the UI thread, and it is skipped if the fragment has no activity.
        DocumentConverterLoader.loadOfficeJs(getContext(), new CallBack<Boolean>() {
            @Override
            public void invoke(Boolean success) {
                if (success) {
                    startConvert();
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            try {
                                ToastUtils.show(R.string.document_preview_failed);
                            } catch (Exception e) {
                                // ignore
                            }
                        });
                    }
                }
            }
        });
        return mLayoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if startConvert never ran, for example when the scripts failed to load or the POI
        // download had not yet finished.
        if (mConverter != null) {
            mConverter.cancel();
            mConverter.interrupt();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 配置更新, 如横竖屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab strip exists only after setTab ran for a file with several sheets and a live
        // activity.
        if (mTabContainer != null) {
            mTabContainer.configChanged(newConfig);
        }
    }

    /**
     * 开始转码
     */
    private void startConvert() {
        // The high-level converter starts at once, while the other path first needs the POI jar
        // and so runs behind a loading dialog.
        if (mIsHighLevel) {
            mConverter = new ExcelHighLevelConverter(getContext(), this, mLocalFile);
            GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.document.office."
                    + "ui.ExcelFragment#startConvert#272");
            mConverter.start();
        } else {
            Dialog loadingDialog = LoadingDialog.build(getContext(),
                    getString(R.string.document_common_office_download));
            loadingDialog.show();
            PoiJarLoader.downloadPoiJar(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    Activity activity = getActivity();
                    // The download may finish after the screen is gone; then only the dialog is
                    // dismissed, through a main-looper Handler because there is no activity to run
                    // on, and no converter is made.
                    if (activity == null || activity.isDestroyed() || isDetached()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                // ignore
                            }
                        });
                        return null;
                    }
                    // Dismissing the dialog and starting the converter happen on the UI thread,
                    // since they touch views and the fragment's context.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            mConverter = new ExcelConverter(getContext(), ExcelFragment.this, mLocalFile);
                            GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.document.office."
                                    + "ui.ExcelFragment$7$1#run#293");
                            mConverter.start();
                        }
                    });
                    return null;
                }
            });
        }
    }

    @Override
    public void onConvertSuccess(String path) {
        // Loads the selected sheet only if loadHtml has not already been asked for it, so a
        // completed conversion never reloads the page already shown.
        if (mCurrentLoadSuccessIndex != mCurrentShowIndex) {
            loadHtml(mCurrentShowIndex);
        }
    }

    @Override
    public void onConvertFail(String error) {
        loadError();
    }

    /**
     * 标签解析完成
     */
    @Override
    public void onTabParsed(List<String> list) {
        // Tabs appear only for two or more sheets; a single or empty list hides the tab strip and
        // clears mHasTab, which the tap handler reads.
        if (CollectionUtils.isNotEmpty(list) && list.size() > 1) {
            mHasTab = true;
            setTab(list);
        } else {
            mHasTab = false;
            mTabScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 部分页转码完成
     */
    @Override
    public void onPartComplete(int sheetIndex, int count) {
        // Example: if sheet 2 was selected before it was ready, its completion here loads it at
        // once; other sheets are only recorded for later tab clicks.
        mCompletePart.add(sheetIndex);
        if (sheetIndex == mCurrentShowIndex) {
            loadHtml(sheetIndex);
        }
    }

    /**
     * sheet行解析完成
     */
    @Override
    public void onSheetRowComplete(int sheetIndex, String html, int row) {

    }


    private void setTab(List<String> list) {
        Activity activity = getActivity();
        // With no live activity no tabs are built, and mTabContainer stays null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mTabContainer = new ExcelTab(activity);
        mTabContainer.setTabs(list, new ITabClickListener() {
            @Override
            public void onTabClick(String title, String suffix, int index) {
                // The selection is stored even when the sheet is not ready, so onPartComplete or
                // onConvertSuccess loads it once it completes.
                mCurrentShowIndex = index;
                if (mCompletePart.contains(index)) {
                    loadHtml(index);
                    if (mStaticUtils != null) {
                        mStaticUtils.onTabSwitched();
                    }
                }
            }
        });
        mTabScrollView.addView(mTabContainer);
        // Highlights the tab matching mCurrentShowIndex.
        mTabContainer.activateTab(mCurrentShowIndex, true);
    }

    /**
     * 加载html
     *
     * @param sheetIndex 加载第sheetIndex张sheet
     */
    private void loadHtml(int sheetIndex) {
        // The extension follows mIsHighLevel, the same flag that chose the converter, and goes
        // into the html path together with the file path and sheet index.
        String extension = mIsHighLevel ? "xlsx" : "xls";
        String htmlPath = OfficeConstants.getHtmlPath(mLocalFile.getPath(), sheetIndex, extension);
        mWebView.loadUrl("file://" + htmlPath);
        // Recorded as soon as the load is requested, before the page finishes, and this is the
        // value onConvertSuccess compares against.
        mCurrentLoadSuccessIndex = sheetIndex;
        loadSucceed();
    }

    /**
     * Cycles 100% to 150% to 300% and back: 1.5 and 2 multiply the current scale, and any other
     * percentage uses 3 / mCurrentScale, so scale 9 gives 1/3 and returns to 3 (100%). Only
     * exactly 100 or 150 step forward, so 149% resets.
     */
    @Override
    public void doubleTabEnd() {
        if (mCurrentScalePercent == 100) {
            mWebView.zoomBy(DEFAULT_DOUBLE_TAP_MID_FACTOR);
        } else if (mCurrentScalePercent == 150) {
            mWebView.zoomBy(DEFAULT_DOUBLE_TAP_MAX_FACTOR);
        } else {
            // 还原到3倍缩放
            float factor = 3f / mCurrentScale;
            mWebView.zoomBy(factor);
        }
        mScalePercent.setVisibility(View.VISIBLE);
        // After a double tap the label stays visible for 1.5 seconds, then hides.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScalePercent.setVisibility(View.GONE);
            }
        }, 1500);
    }

    /**
     * The percentage label is visible only while a pinch is under way, and scaleEnd hides it.
     */
    @Override
    public void scaleBegin() {
        mScalePercent.setVisibility(View.VISIBLE);
    }

    @Override
    public void scaleEnd() {
        mScalePercent.setVisibility(View.GONE);
    }
}
