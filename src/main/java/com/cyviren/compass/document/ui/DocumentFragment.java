package com.cyviren.compass.document.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.github.barteksc.pdfviewer.PDFThumb;
import com.github.barteksc.pdfviewer.PDFView;
import com.cyviren.compass.document.statistics.DocumentOpenStats;
import com.cyviren.compass.document.ui.bookmark.Bookmark;
import com.cyviren.compass.document.ui.view.IControlCallback;
import com.cyviren.compass.document.ui.view.ILoadCallback;
import com.cyviren.compass.ui.widget.BaseFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the document viewer's fragments (PDF, Word/PowerPoint, Excel): it reads the file from
 * the arguments (key_local_path, key_type, key_remote_path), inflates getLayoutId(), keeps the
 * paging state (page type 0 continuous, 1 one page at a time; 0-based current page; page count) and
 * reports loading and page changes to the viewer.
 */
public abstract class DocumentFragment extends BaseFragment {

    private static final String KEY_POSITION_PAGE = "page";
    private static final String KEY_POSITION_PAGE_TYPE = "page_type";

    protected RFile mLocalFile;
    protected int mType;
    protected String mRemotePath;

    protected IControlCallback mControlCallback;
    protected ILoadCallback mLoadCallback;
    protected DocumentOpenStats mStaticUtils;

    protected int mPageType = 0;
    protected int mCurrentPage = 0;
    protected int mPageCount = 0;

    /** The page that a stored reading position asks for; -1 when there is none. */
    protected int mRestorePage = -1;

    private long mStartTime;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStartTime = SystemClock.elapsedRealtime();
        Bundle args = getArguments();
        if (args != null) {
            mLocalFile = RFileFactoryKt.toRFile(args.getString("key_local_path"));
            mType = args.getInt("key_type", 0);
            mRemotePath = args.getString("key_remote_path");
        }
        mLayoutView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return mLayoutView;
    }

    /** Sets up the views of getLayoutId(); mLocalFile is known here. */
    protected void initView() {
    }

    public void setControlCallback(IControlCallback callback) {
        mControlCallback = callback;
    }

    public void setLoadCallback(ILoadCallback callback) {
        mLoadCallback = callback;
    }

    public void setStaticUtils(DocumentOpenStats staticUtils) {
        mStaticUtils = staticUtils;
    }

    public int getPageCount() {
        return mPageCount;
    }

    /** The 0-based page shown now. */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageType() {
        return mPageType;
    }

    public void setPageType(int pageType) {
        if (mPageType != pageType) {
            mPageType = pageType;
            onPageTypeChanged(pageType);
        }
    }

    /** Called when the viewer switches between continuous (0) and paged (1) mode. */
    protected void onPageTypeChanged(int pageType) {
    }

    /** Shows the 0-based page; documents without pages ignore it. */
    public void jumpToPage(int page) {
    }

    /** The document's outline, or null when it has none. */
    public List<Bookmark> getBookmarks() {
        return null;
    }

    /** The page thumbnail renderer of a PDF, or null for other documents. */
    public PDFThumb getPDFThumb() {
        return null;
    }

    /** The page view of a PDF, or null for other documents. */
    public PDFView getPDFView() {
        return null;
    }

    public boolean isPlayMode() {
        return false;
    }

    public void exitPlay() {
    }

    /** The reading position to store, or "" when the document has no pages to come back to. */
    public String getPositionInfo() {
        if (mPageCount <= 0) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_POSITION_PAGE, mCurrentPage);
            json.put(KEY_POSITION_PAGE_TYPE, mPageType);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Takes a position that getPositionInfo stored; it is applied once the document has loaded.
     *
     * @return true when the position names a page after the first one
     */
    public boolean setPositionInfo(String positionInfo) {
        if (TextUtils.isEmpty(positionInfo)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(positionInfo);
            int page = json.optInt(KEY_POSITION_PAGE, -1);
            mPageType = json.optInt(KEY_POSITION_PAGE_TYPE, mPageType) == 1 ? 1 : 0;
            if (page <= 0) {
                return false;
            }
            mRestorePage = page;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Records a new page (0-based) or page count and tells the viewer. */
    protected void onPageChanged(int page, int pageCount) {
        mCurrentPage = page;
        mPageCount = pageCount;
        if (mControlCallback != null) {
            mControlCallback.onPageChanged(page, pageCount);
        }
    }

    protected void loadSucceed() {
        if (mLoadCallback != null && !isDestroying()) {
            mLoadCallback.onLoadSucceed();
        }
    }

    protected void loadError() {
        loadError(R.string.document_preview_failed);
    }

    protected void loadError(@StringRes int message) {
        if (mLoadCallback != null && !isDestroying()) {
            mLoadCallback.onLoadFailed(message, SystemClock.elapsedRealtime() - mStartTime);
        }
    }
}
