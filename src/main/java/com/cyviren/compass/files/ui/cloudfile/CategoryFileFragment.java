/*
 * Lists cloud files filtered by a category, with a search header, a backup guide header and a
 * per-category empty state. onCreate reads the launch arguments, and those flags later decide the
 * bottom empty bar in initView and cancelEditMode. A positive mCategory without isCategoryWithDir
 * makes the list load from a category URI and use the category as its load id. The same category,
 * together with mCategoryExtraFrom, picks the packed share source.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.cyviren.compass.files.ui.cloudfile.header.BackupGuideHeader;
import com.cyviren.compass.files.ui.cloudfile.header.FlipperSearchHeaderView;
import com.cyviren.compass.files.ui.cloudfile.header.HeaderManager;
import com.cyviren.compass.ui.share.bitpack.IntPacker;
import com.cyviren.compass.ui.widget.titlebar.FileListTitleBar;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public class CategoryFileFragment extends JaldevelFileFragment {
    public static final String TAG = "CategoryFileFragment";

    private FlipperSearchHeaderView mSearchHeaderView;
    /**
     * Read from the arguments; noBottomEmptyBar wins over this flag wherever both are checked.
     */
    private boolean mShowBottomBarView = false;
    private boolean noBottomEmptyBar = false;
    /**
     * Defaults to 0; only the value 2 changes getShareFromWhere.
     */
    public int mCategoryExtraFrom = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate, so the base class's onCreate already sees false.
    	isHomeJaldevelFileFragment = false;
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mShowBottomBarView = bundle.getBoolean("extra_show_bottom_empty_view");
            noBottomEmptyBar = bundle.getBoolean("extra_no_bottom_empty_bar");
            mCategoryExtraFrom = bundle.getInt("category_extra_from", 0);
        }
    }

    @Override
    protected void initListHeaderView() {
        // 添加备份guideHeader
        mSearchHeaderView = new FlipperSearchHeaderView(requireContext(), 1, this, getViewLifecycleOwner(), false);
        final HeaderManager extension = mExtension;
        // Both headers go into the shared HeaderManager, the search header first, before they are
        // shown.
        extension.addHeaders(mSearchHeaderView, new BackupGuideHeader(this, extension, requireContext(), 3));
        extension.showHeaders(true);
    }

    @Override
    public int getTitleMode() {
        return 2;
    }

    @Override
    protected void initUriInBundle(Bundle bundle, String path, CloudFile currentDir) {
        // Same condition as getLoadId; the two must stay in step so the category URI and the
        // category load id are used together.
        if (mCategory > 0 && !isCategoryWithDir) {
            mLoadBundle.putParcelable("com.jaldevel.EXTRA_URI",
                    CloudFileContract.CategoryFiles.getCategoryFilesUri(mCategory, path));
        } else {
            super.initUriInBundle(bundle, path, currentDir);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // GONE frees the bar's space and INVISIBLE keeps it; with mShowBottomBarView true and no
        // GONE flag, the base setting stands.
        if (noBottomEmptyBar) {
            getBottomEmptyView().setVisibility(View.GONE);
        } else if (!mShowBottomBarView) {
            getBottomEmptyView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getEditModel() {
        // Only category 2 gets edit model 258; every other category defers to the base.
        if (getCurrentCategory() == 2) {
            return 258;
        }
        return super.getEditModel();
    }

    @Override
    protected boolean isShowEmpty() {
        return true;
    }

    @Override
    protected int getEmptyTextRes() {
        // Categories 6 and 7 share one text but get different drawables below.
        switch (mCategory) {
            case 1: return R.string.empty_file_video;
            case 2: return R.string.empty_file_audio;
            case 4: return R.string.empty_file_doc;
            case 5: return R.string.empty_file_app;
            case 6:
            case 7: return R.string.favorite_build_in_empty_doc;
            default: return super.getEmptyTextRes();
        }
    }

    @Override
    protected int getEmptyDrawableRes() {
        switch (mCategory) {
            case 1: return R.drawable.empty_video;
            case 2: return R.drawable.empty_audio;
            case 4: return R.drawable.empty_doc;
            case 5: return R.drawable.empty_app;
            case 6: return R.drawable.empty_other;
            case 7: return R.drawable.empty_bt;
            default: return super.getEmptyDrawableRes();
        }
    }

    @Override
    protected void initTitleBarListener() {
        super.initTitleBarListener();
        // The instanceof check guards the cast; other title bar types get no more icon.
        if (mTitleBar instanceof FileListTitleBar) {
            ((FileListTitleBar) mTitleBar).setRightIcon(R.drawable.bg_dn_common_titlebar_icon_more, this::onNavigationMoreClick);
        }
    }

    @Override
    protected int getLoadId(CloudFile dir) {
        // The category number itself is the loader id in category mode, e.g. category 4 loads with
        // id 4.
        if (mCategory > 0 && !isCategoryWithDir) {
            return mCategory;
        }
        return super.getLoadId(dir);
    }

    @Override
    public boolean isShowCardPackage() {
        return false;
    }

    /**
     * @return true unless the empty view is gone
     */
    public boolean isEmpty() {
        return mEmptyView.getVisibility() != View.GONE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRightButtonClicked(View v) {
        startActivity(DriveContext.getTransferListTabIntent(getActivity()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Null until initListHeaderView has run; the flipping state is set to the hidden value as
        // passed in.
        if (mSearchHeaderView != null) {
            mSearchHeaderView.setFlipping(hidden);
        }
    }

    @Override
    public void updateTitleBar() {
        super.updateTitleBar();
        // After the base update, only the first right icon is kept visible, and the second and
        // third are hidden.
        if (mTitleBar == null) return;
        ((FileListTitleBar) mTitleBar).setRightIconVisible(true);
        ((FileListTitleBar) mTitleBar).setSecondRightIconVisible(false);
        ((FileListTitleBar) mTitleBar).setThirdRightIconVisible(false);
    }

    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        // Ending edit mode restores the bar to GONE or INVISIBLE based on noBottomEmptyBar alone,
        // ignoring mShowBottomBarView.
        getBottomEmptyView().setVisibility(noBottomEmptyBar ? View.GONE : View.INVISIBLE);
    }

    @Override
    public int getShareFromWhere() {
        // Only when the source is 2 do categories 1, 4, 2, 5, 7 and 6 map to third components 12
        // through 17. For example, category 4 gives pack(2, 4, 13), and any other category falls
        // back to the base.
        if (mCategoryExtraFrom == 2) {
            if (mCategory == 1) {
                return IntPacker.pack(2, 4, 12);
            } else if (mCategory == 4) {
                return IntPacker.pack(2, 4, 13);
            } else if (mCategory == 2) {
                return IntPacker.pack(2, 4, 14);
            } else if (mCategory == 5) {
                return IntPacker.pack(2, 4, 15);
            } else if (mCategory == 7) {
                return IntPacker.pack(2, 4, 16);
            } else if (mCategory == 6) {
                return IntPacker.pack(2, 4, 17);
            } else {
                return super.getShareFromWhere();
            }
        }
        return super.getShareFromWhere();
    }
}
