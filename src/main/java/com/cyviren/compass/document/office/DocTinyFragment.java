package com.cyviren.compass.document.office;

import android.webkit.WebSettings;

import com.valnetec.drive.R;
import com.cyviren.compass.document.office.tiny.ITinyConverterCallback;
import com.cyviren.compass.document.office.tiny.TinyConverter;
import com.cyviren.compass.document.statistics.DocumentConverterLoader;
import com.cyviren.compass.document.ui.DocumentFragment;
import com.cyviren.compass.document.ui.widget.DocumentWebView;
import com.cyviren.compass.office.constant.OfficeConstants;

/**
 * Shows a Word or PowerPoint file in the document viewer: the tiny converter (loaded on first use)
 * turns it into html, which a web view then shows.
 */
public class DocTinyFragment extends DocumentFragment implements ITinyConverterCallback {

    private DocumentWebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document_tiny;
    }

    @Override
    protected void initView() {
        super.initView();
        mWebView = (DocumentWebView) findViewById(R.id.tiny_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        mWebView.setOnClickListener(v -> {
            if (mControlCallback != null) {
                mControlCallback.onSingleClick();
            }
        });
        DocumentConverterLoader.loadTinyConverter(getContext(), success -> {
            if (mWebView == null) {
                return;
            }
            mWebView.post(() -> {
                if (!Boolean.TRUE.equals(success)) {
                    loadError();
                } else if (mWebView != null) {
                    TinyConverter.convert(mLocalFile.getUriString(), OfficeConstants.getTinyConverterDir(),
                            DocTinyFragment.this);
                }
            });
        });
    }

    @Override
    public void onSucceed(String htmlPath) {
        if (mWebView == null) {
            return;
        }
        mWebView.loadUrl("file://" + htmlPath);
        loadSucceed();
    }

    @Override
    public void onError(long errorCode) {
        loadError();
    }

    @Override
    public boolean onBackKeyPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackKeyPressed();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
