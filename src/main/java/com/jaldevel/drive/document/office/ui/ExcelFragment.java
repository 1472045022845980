/*
 * Shows a spreadsheet by converting it into per-sheet HTML files and loading each into a WebView
 * once its part is ready. After a content authority check passes, startConvert picks an xlsx or
 * xls converter, which reports back through the ExcelConvertCallback methods. Sheet names build a
 * tab bar, finished part indexes are collected in mCompletePart, and the part matching
 * mCurrentShowIndex is loaded. Links tapped in the sheet open in a second WebView, and the back
 * key walks back through it before returning to the sheet. Pinch and double-tap scaling are
 * reported as a percent of a 3.0 base scale.
 */
package com.jaldevel.drive.document.office.ui;

import android.app.Activity;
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

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.CallBack;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.document.authority.ContentAuthority;
import com.jaldevel.drive.document.ui.DocumentFragment;
import com.jaldevel.drive.document.ui.widget.DocumentWebScrollBar;
import com.jaldevel.drive.document.ui.widget.DocumentWebView;
import com.jaldevel.drive.document.ui.widget.ExcelWebView;
import com.jaldevel.drive.document.ui.widget.IWebViewBackCallback;
import com.jaldevel.drive.document.ui.widget.IWebViewScaleCallback;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.office.converter.ExcelConverter;
import com.jaldevel.drive.office.converter.XlsConverter;
import com.jaldevel.drive.office.converter.XlsxConverter;
import com.jaldevel.drive.office.callback.ExcelConvertCallback;
import com.jaldevel.drive.office.constant.path.ConvertPaths;
import com.jaldevel.drive.office.widget.ExcelTab;
import com.jaldevel.drive.office.widget.ITabClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExcelFragment extends DocumentFragment implements IWebViewScaleCallback, ExcelConvertCallback {
    private static final float DEFAULT_DOUBLE_TAP_MAX_FACTOR = 2.0f;
    private static final float DEFAULT_DOUBLE_TAP_MID_FACTOR = 1.5f;
    private static final String TAG = "ExcelFragment";
    private ExcelConverter mConverter;
    private DocumentWebView mHyperlinkView;
    private TextView mScalePercent;
    private DocumentWebScrollBar mScrollBar;
    private ExcelTab mTabContainer;
    private HorizontalScrollView mTabScrollView;
    private RelativeLayout mWebContainer;
    private ExcelWebView mWebView;
    private boolean mIsHighLevel = false;
    /**
     * Indexes of parts the converter has finished. A tab click loads a sheet at once only when its
     * index is here; otherwise loading waits for onPartComplete.
     */
    private List<Integer> mCompletePart = new ArrayList<>();
    private int mCurrentShowIndex = 0;
    /**
     * Index of the part last handed to the WebView. A value of -1 means none yet, so the first
     * onConvertSuccess loads the current sheet.
     */
    private int mCurrentLoadSuccessIndex = -1;
    /**
     * Kept in step with mCurrentScale by onScaleChanged: a scale of 3.0 reads as 100, so the
     * percent is always relative to that baseline.
     */
    private int mCurrentScalePercent = 100;
    private float mCurrentScale = 3.0f;
    /**
     * Flipped by each single tap on the sheet; while true the tab bar stays hidden.
     */
    private boolean mIsHideBarMode = false;
    /**
     * Set only when onTabParsed receives two or more sheet names.
     */
    private boolean mHasTab = false;
    private TextView scalePercentTV;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Conversion starts only when the authority check answers true. On false a toast is posted
        // to the UI thread, and nothing is shown if the fragment no longer has an activity.
        ContentAuthority.checkAuthority(getContext(), new CallBack() {
            @Override // com.jaldevel.drive.CallBack
            public void invoke(Object obj) {
                handleConvertResult((Boolean) obj);
            }

            public void handleConvertResult(Boolean bool) {
                if (bool.booleanValue()) {
                    ExcelFragment.this.startConvert();
                    return;
                }
                final FragmentActivity activity = ExcelFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            showCheckFailedToast();
                        }
                    });
                }
            }

            private void showCheckFailedToast() {
                try {
                    ToastUtils.showToast(2132280657);
                } catch (Exception e) {
                    // A failing toast is ignored
                }
            }
        });
        // Returns the layout inflated by the superclass call above.
        return this.mLayoutView;
    }

    @Override // com.jaldevel.drive.document.ui.DocumentFragment
    protected void initView() {
        super.initView();
        // The suffix match ignores case, so a name ending in ".XLSX" takes the xlsx converter
        // and xlsx paths.
        this.mIsHighLevel = this.mLocalFile.name().toLowerCase(Locale.ROOT).endsWith(".xlsx");
        this.mWebContainer = (RelativeLayout) findViewById(2131690334);
        // Both WebViews share one container and only one is visible at a time; the hyperlink view
        // starts hidden.
        this.mWebView = new ExcelWebView(getContext());
        this.mWebContainer.addView(this.mWebView);
        this.mHyperlinkView = new DocumentWebView(getContext());
        this.mHyperlinkView.setVisibility(8);
        this.mWebContainer.addView(this.mHyperlinkView);
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                DebugLog.d(ExcelFragment.TAG, "hlink load: " + str);
                ExcelFragment.this.mHyperlinkView.loadUrl(str);
                ExcelFragment.this.mHyperlinkView.setVisibility(0);
                ExcelFragment.this.mWebView.setVisibility(8);
                return true;
            }

            @Override // android.webkit.WebViewClient
            public void onScaleChanged(WebView webView, float f, float f2) {
                DebugLog.d(ExcelFragment.TAG, "scale oldScale:" + f + " newScale:" + f2);
                ExcelFragment.this.mCurrentScale = f2;
                int round = Math.round((f2 / 3.0f) * 100.0f);
                ExcelFragment.this.mCurrentScalePercent = round;
                DebugLog.d(ExcelFragment.TAG, "scale mCurrentScalePercent:" + ExcelFragment.this.mCurrentScalePercent);
                ExcelFragment.this.mScalePercent.setText(round + "%");
            }

            @Override // android.webkit.WebViewClient
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
                super.onRenderProcessGone(webView, renderProcessGoneDetail);
                return true;
            }
        });
        WebSettings settings = this.mWebView.getSettings();
        // WebView's own zoom is turned off; scaling gestures reach this fragment through the scale
        // callback set next.
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        this.mWebView.setScaleCallback(this);
        this.mWebView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (ExcelFragment.this.mControlCallback != null) {
                    ExcelFragment excelFragment = ExcelFragment.this;
                    excelFragment.mIsHideBarMode = !excelFragment.mIsHideBarMode;
                    ExcelFragment.this.mControlCallback.onSingleClick();
                    if (ExcelFragment.this.mIsHideBarMode || !ExcelFragment.this.mHasTab) {
                        ExcelFragment.this.mTabScrollView.setVisibility(8);
                    } else {
                        ExcelFragment.this.mTabScrollView.setVisibility(0);
                    }
                }
            }
        });
        this.mWebView.setHorizontalScrollBarEnabled(false);
        this.mWebView.setVerticalFadingEdgeEnabled(false);
        this.mScrollBar = new DocumentWebScrollBar(getContext());
        this.mScrollBar.setupLayout(this.mWebContainer);
        this.mScrollBar.setStaticUtils(this.mStaticUtils);
        this.mWebView.setScrollBar(this.mScrollBar);
        this.mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override // android.view.View.OnLongClickListener
            public boolean onLongClick(View view) {
                if (ExcelFragment.this.mStaticUtils != null) {
                    ExcelFragment.this.mStaticUtils.onLongPress();
                    return false;
                }
                return false;
            }
        });
        this.mTabScrollView = (HorizontalScrollView) findViewById(2131692001);
        this.mHyperlinkView.setWebViewClient(new WebViewClient() {
            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // Links inside the hyperlink view keep navigating in that same view.
                webView.loadUrl(str);
                return true;
            }

            @Override // android.webkit.WebViewClient
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
                super.onRenderProcessGone(webView, renderProcessGoneDetail);
                return true;
            }
        });
        this.mHyperlinkView.clearCache(false);
        this.mHyperlinkView.setVisibility(8);
        this.mHyperlinkView.setBackCallback(new IWebViewBackCallback() {
            @Override // com.jaldevel.drive.document.ui.widget.IWebViewBackCallback
            public boolean handleBackKey(int i, KeyEvent keyEvent) {
                if (ExcelFragment.this.mHyperlinkView.canGoBack()) {
                    ExcelFragment.this.mHyperlinkView.goBack();
                    return true;
                }
                ExcelFragment.this.mHyperlinkView.setVisibility(8);
                ExcelFragment.this.mWebView.setVisibility(0);
                return true;
            }
        });
        this.mScalePercent = (TextView) findViewById(2131691772);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        // The converter is null if the authority check never passed. Otherwise it is told to
        // finish and is then interrupted.
        ExcelConverter excelConverter = this.mConverter;
        if (excelConverter != null) {
            excelConverter.finish();
            this.mConverter.interrupt();
        }
    }

    private void startConvert() {
        // A file ending in ".xlsx" gets the xlsx converter and every other file gets the xls
        // converter. This fragment is passed in to receive the results.
        if (this.mIsHighLevel) {
            XlsxConverter xlsxConverter = new XlsxConverter(getContext(), this, this.mLocalFile);
            this.mConverter = xlsxConverter;
            GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.document.office.ui.ExcelFragment#startConvert#272");
            xlsxConverter.start();
            return;
        }
        XlsConverter xlsConverter = new XlsConverter(getContext(), this, this.mLocalFile);
        this.mConverter = xlsConverter;
        GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.document.office.ui.ExcelFragment#startConvert#277");
        xlsConverter.start();
    }

    @Override // com.jaldevel.drive.office.callback.ExcelConvertCallback
    public void onConvertSuccess(String str) {
        DebugLog.d(TAG, "onPartComplete mCurrentShowIndex:" + this.mCurrentShowIndex);
        // Skips the reload when onPartComplete or a tab click has already loaded the current
        // sheet. Otherwise it loads that sheet, which is sheet 0 if no tab was chosen.
        if (this.mCurrentLoadSuccessIndex != this.mCurrentShowIndex) {
            loadHtml(this.mCurrentShowIndex);
        }
    }

    @Override // com.jaldevel.drive.office.callback.ExcelConvertCallback
    public void onSheetRowComplete(int i, String str, int i2) {
    }

    @Override // com.jaldevel.drive.office.callback.ExcelConvertCallback
    public void onPartComplete(int i, int i2) {
        DebugLog.d(TAG, "onPartComplete i:" + i + " i2:" + i2 + " mCurrentShowIndex:" + this.mCurrentShowIndex);
        // Every finished part is recorded so that a later tab click can load it at once. Only the
        // part currently on screen is loaded now.
        this.mCompletePart.add(Integer.valueOf(i));
        if (i == this.mCurrentShowIndex) {
            loadHtml(i);
        }
    }

    @Override // com.jaldevel.drive.office.callback.ExcelConvertCallback
    public void onTabParsed(List<String> list) {
        DebugLog.d(TAG, "ExcelFragment onTabParsed");
        // A null or empty list, or one holding a single name, means no tab bar: the bar is hidden
        // and mHasTab is cleared.
        if (!CollectionUtils.isNotEmpty(list) || list.size() <= 1) {
            this.mHasTab = false;
            this.mTabScrollView.setVisibility(8);
            return;
        }
        this.mHasTab = true;
        setTab(list);
    }

    private void setTab(List<String> list) {
        Activity activity = getActivity();
        // No tab bar is built once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.mTabContainer = new ExcelTab(activity);
        this.mTabContainer.setTabs(list, new ITabClickListener() {
            @Override // com.jaldevel.drive.office.widget.ITabClickListener
            public void onTabClick(String str, String str2, int i) {
                // The chosen index is stored even when its part isn't ready, so onPartComplete
                // loads it when that index finishes.
                ExcelFragment.this.mCurrentShowIndex = i;
                if (!ExcelFragment.this.mCompletePart.contains(Integer.valueOf(i))) {
                    DebugLog.d(ExcelFragment.TAG, "show loading");
                    return;
                }
                ExcelFragment.this.loadHtml(i);
                if (ExcelFragment.this.mStaticUtils != null) {
                    ExcelFragment.this.mStaticUtils.onSheetShown();
                }
            }
        });
        this.mTabScrollView.addView(this.mTabContainer);
        // Marks the current sheet's tab, which is 0 unless a tab was picked earlier.
        this.mTabContainer.activateTab(this.mCurrentShowIndex, true);
    }

    private void loadHtml(int i) {
        String str = this.mIsHighLevel ? "xlsx" : "xls";
        this.mWebView.loadUrl("file://" + ConvertPaths.getConvertPath(this.mLocalFile.getFilePath(), i, str));
        this.mCurrentLoadSuccessIndex = i;
        loadSucceed();
    }

    @Override // com.jaldevel.drive.document.ui.DocumentFragment
    public boolean onBackKeyPressed() {
        // Same as the hyperlink view's back callback: while that view is visible, back is consumed
        // either by its history or by returning to the sheet.
        if (this.mHyperlinkView.getVisibility() == 0) {
            if (this.mHyperlinkView.canGoBack()) {
                this.mHyperlinkView.goBack();
            } else {
                this.mHyperlinkView.setVisibility(8);
                this.mWebView.setVisibility(0);
            }
            return true;
        }
        return super.onBackKeyPressed();
    }

    @Override // com.jaldevel.drive.document.ui.widget.IWebViewScaleCallback
    public void scaleBegin() {
        this.mScalePercent.setVisibility(0);
    }

    @Override // com.jaldevel.drive.document.ui.widget.IWebViewScaleCallback
    public void scaleEnd() {
        DebugLog.d(TAG, "scaleEnd");
        this.mScalePercent.setVisibility(8);
    }

    @Override // com.jaldevel.drive.document.ui.widget.IWebViewScaleCallback
    public void doubleTabEnd() {
        DebugLog.d(TAG, "scale doubleTabEnd mCurrentScalePercent:" + this.mCurrentScalePercent);
        // Double tap cycles the zoom. At 100% the scale is multiplied by 1.5 to reach 150%, and at
        // 150% it is multiplied by 2.0 to reach 300%. Any other percent is multiplied by 3.0 /
        // current scale to return to the base. Example: at 300% the scale is 9.0, so zoomBy(3.0 /
        // 9.0) brings it back to 100%.
        float f = this.mCurrentScale;
        DebugLog.d(TAG, "scale scale src: " + this.mWebView.getScale());
        int i = this.mCurrentScalePercent;
        if (i == 100) {
            this.mWebView.zoomBy(DEFAULT_DOUBLE_TAP_MID_FACTOR);
        } else if (i == 150) {
            this.mWebView.zoomBy(DEFAULT_DOUBLE_TAP_MAX_FACTOR);
        } else {
            this.mWebView.zoomBy(3.0f / f);
        }
        DebugLog.d(TAG, "scale scale:" + this.mWebView.getScale());
        this.mScalePercent.setVisibility(0);
        // The percent label is shown, then hidden again after 1.5 seconds on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ExcelFragment.this.mScalePercent.setVisibility(8);
            }
        }, 1500L);
    }

    @Override // androidx.fragment.app.Fragment
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The tab bar exists only after setTab has run, so a configuration change before that is
        // skipped.
        ExcelTab excelTab = this.mTabContainer;
        if (excelTab != null) {
            excelTab.configChanged(configuration);
        }
    }

    @Override // com.jaldevel.drive.document.ui.DocumentFragment
    protected int getLayoutId() {
        return 2131951954;
    }

    @Override // com.jaldevel.drive.office.callback.ExcelConvertCallback
    public void onConvertFail(String str) {
        // Any conversion failure goes to the base class's loadError, without the message.
        loadError();
    }
}
