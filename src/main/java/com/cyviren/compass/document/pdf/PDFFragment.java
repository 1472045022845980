package com.cyviren.compass.document.pdf;

import android.text.TextUtils;

import com.valnetec.drive.R;
import com.github.barteksc.pdfviewer.PDFThumb;
import com.github.barteksc.pdfviewer.PDFView;
import com.cyviren.compass.document.ui.DocumentFragment;

import java.io.File;

/**
 * Shows a PDF in the document viewer: all pages one under the other (page type 0) or one page at a
 * time (page type 1), with page thumbnails for the seek bar and the bookmark dialog.
 */
public class PDFFragment extends DocumentFragment {

    private PDFView mPdfView;
    private PDFThumb mPdfThumb;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document_pdf;
    }

    @Override
    protected void initView() {
        super.initView();
        mPdfView = (PDFView) findViewById(R.id.pdf_view);
        String path = mLocalFile.path();
        if (!TextUtils.isEmpty(path)) {
            mPdfThumb = new PDFThumb(new File(path),
                    getResources().getDimensionPixelSize(R.dimen.dimen_106dp));
        }
        // A stored reading position opens at its page; otherwise the first page.
        load(mRestorePage > 0 ? mRestorePage : 0);
    }

    private void load(int page) {
        mPdfView.fromUri(mLocalFile.toUri())
                .defaultPage(page)
                .pageSnap(mPageType == 1)
                .onLoad(nbPages -> {
                    mPageCount = nbPages;
                    mRestorePage = -1;
                    loadSucceed();
                })
                .onPageChange((current, count) -> onPageChanged(current, count))
                .onError(t -> loadError())
                .onTap(e -> {
                    if (mControlCallback != null) {
                        mControlCallback.onSingleClick();
                    }
                    return true;
                })
                .load();
    }

    @Override
    protected void onPageTypeChanged(int pageType) {
        if (mPdfView != null) {
            load(mCurrentPage);
        }
    }

    @Override
    public void jumpToPage(int page) {
        if (mPdfView != null) {
            mPdfView.jumpTo(page);
        }
    }

    @Override
    public PDFThumb getPDFThumb() {
        return mPdfThumb;
    }

    @Override
    public PDFView getPDFView() {
        return mPdfView;
    }

    @Override
    public void onDestroyView() {
        if (mPdfView != null) {
            mPdfView.recycle();
        }
        super.onDestroyView();
    }
}
