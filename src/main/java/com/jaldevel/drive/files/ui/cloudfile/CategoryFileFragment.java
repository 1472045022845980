/*
 * Shows the cloud files of one category, on top of JaldevelFileFragment's file list. Arguments
 * read in onCreate decide how the bottom empty bar is shown and which share source is reported.
 * The category code in mCategory selects the empty-state text and image, the share source, the
 * load id and the content URI used for loading. The title bar shows only its right button, which
 * opens the transfer list, plus a category menu. A search header and a second header are attached
 * to the list through mExtension.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.ui.cloudfile.header.JaldevelHeaderView;
import com.jaldevel.drive.files.ui.cloudfile.header.SearchHeaderView;
import com.jaldevel.drive.ui.share.ShareHelper;
import com.jaldevel.drive.ui.widget.titlebar.TitleBar;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public class CategoryFileFragment extends JaldevelFileFragment {

    public static final String TAG = "CategoryFileFragment";

    private SearchHeaderView mSearchHeaderView;

    private boolean mShowBottomBarView = false;

    private boolean noBottomEmptyBar = false;

    public int mCategoryExtraFrom = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base onCreate
        // runs.
        isHomeJaldevelFileFragment = false;
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mShowBottomBarView = arguments.getBoolean("extra_show_bottom_empty_view");
            noBottomEmptyBar = arguments.getBoolean("extra_no_bottom_empty_bar");
            // Defaults to 0; only the value 2 changes the result of getShareFromWhere.
            mCategoryExtraFrom = arguments.getInt("category_extra_from", 0);
        }
    }

    @Override
    protected boolean isShowEmpty() {
        return true;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // GONE removes the bar from the layout and wins over the other flag. Otherwise the bar is
        // made INVISIBLE, keeping its space, unless the show flag is set; in that case the base
        // visibility is left as it is.
        if (noBottomEmptyBar) {
            getBottomEmptyView().setVisibility(View.GONE);
        } else if (!mShowBottomBarView) {
            getBottomEmptyView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        // After edit mode ends the bar is hidden again even when mShowBottomBarView is true,
        // unlike in initView.
        if (noBottomEmptyBar) {
            getBottomEmptyView().setVisibility(View.GONE);
        } else {
            getBottomEmptyView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListHeaderView() {
        mSearchHeaderView = new SearchHeaderView(requireContext(), 1,
                this, getViewLifecycleOwner(),
                false
        );
        // Both headers are added to the list extension, which is then started with true.
        mExtension.addHeaderView(mSearchHeaderView, new JaldevelHeaderView(
                        this, mExtension, requireContext(), 3
                ))
                .start(true);
    }


    @Override
    public void onRightButtonClicked(View view) {
        startActivity(DriveContext.getTransferListTabIntent(getActivity()));
    }

    @Override
    public boolean isShowCardPackage() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // The header exists only after initListHeaderView, so a hidden change that arrives earlier
        // is ignored.
        if (mSearchHeaderView != null) {
            mSearchHeaderView.setHidden(isHidden);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public boolean isEmpty() {
        // Counts as empty whenever the empty view is VISIBLE or INVISIBLE, not only VISIBLE.
        return mEmptyView.getVisibility() != View.GONE;
    }

    @Override
    protected void initTitleBarListener() {
        super.initTitleBarListener();
        // The category menu listener is attached only when the title bar is the concrete TitleBar
        // type.
        if (mTitleBar instanceof TitleBar) {
            ((TitleBar) mTitleBar).setMenuClickListener(R.drawable.file_manager_category_more,
                    this::onNavigationMoreClick);
        }
    }

    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        if (mTitleBar == null) {
            return;
        }
        final TitleBar titleBarView = (TitleBar) mTitleBar;
        // The visible right button is the one handled by onRightButtonClicked.
        titleBarView.setRightButtonVisible(true);
        titleBarView.setSearchVisible(false);
        titleBarView.setMoreVisible(false);
    }

    @Override
    protected int getEmptyTextRes() {
        // Categories 6 and 7 share one text but get different images in getEmptyDrawableRes; any
        // other code uses the base resource.
        switch (mCategory) {
            case 1:
                return R.string.empty_category_theme_video;
            case 2:
                return R.string.empty_category_theme_audio;
            case 4:
                return R.string.empty_category_theme_picture;
            case 5:
                return R.string.empty_category_theme_doc;
            case 6:
            case 7:
                return R.string.empty_category_theme_bt;
            default:
                return super.getEmptyTextRes();
        }
    }

    @Override
    protected int getEmptyDrawableRes() {
        switch (mCategory) {
            case 1:
                return R.drawable.n_empty_category_video_bg;
            case 2:
                return R.drawable.n_empty_category_audio_bg;
            case 4:
                return R.drawable.n_empty_category_picture_bg;
            case 5:
                return R.drawable.n_empty_category_doc_bg;
            case 7:
                return R.drawable.n_empty_category_bt_bg;
            case 6:
                return R.drawable.n_empty_category;
            default:
                return super.getEmptyDrawableRes();
        }
    }

    @Override
    public int getTitleMode() {
        return 2;
    }

    @Override
    public int getShareFromWhere() {
        // Applies only when the fragment came from source 2. Categories 1, 4, 2, 5, 7 and 6 map to
        // third arguments 12 through 17 in that order, so category 5 gives getSource(2, 4, 15).
        // Anything else falls through to the base value.
        if (mCategoryExtraFrom == 2) {
            if (mCategory == 1) {
                return ShareHelper.getSource(2, 4, 12);
            } else if (mCategory == 4) {
                return ShareHelper.getSource(2, 4, 13);
            } else if (mCategory == 2) {
                return ShareHelper.getSource(2, 4, 14);
            } else if (mCategory == 5) {
                return ShareHelper.getSource(2, 4, 15);
            } else if (mCategory == 7) {
                return ShareHelper.getSource(2, 4, 16);
            } else if (mCategory == 6) {
                return ShareHelper.getSource(2, 4, 17);
            }
        }
        return super.getShareFromWhere();
    }

    @Override
    public int getEditModel() {
        // Uses getCurrentCategory rather than mCategory; category 2 gets edit model 258.
        if (getCurrentCategory() == 2) {
            return 258;
        }
        return super.getEditModel();
    }

    @Override
    protected int getLoadId(CloudFile cloudFile) {
        // A positive category without directories loads by the category code itself, so category 4
        // gives id 4; otherwise the base per-file id is used.
        return mCategory > 0 && !isCategoryWithDir ? mCategory : super.getLoadId(cloudFile);
    }

    @Override
    protected void initUriInBundle(Bundle bundle, String orderId, CloudFile cloudFile) {
        // Same condition as getLoadId. The category URI built from mCategory and orderId goes into
        // mLoadBundle under com.jaldevel.EXTRA_URI.
        if (mCategory > 0 && !isCategoryWithDir) {
            mLoadBundle.putParcelable("com.jaldevel.EXTRA_URI",
                    CloudFileContract.CloudFileUriBuilder.build(mCategory, orderId));
        } else {
            super.initUriInBundle(bundle, orderId, cloudFile);
        }
    }
}
