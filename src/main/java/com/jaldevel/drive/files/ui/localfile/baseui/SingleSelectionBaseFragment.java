/*
 * Base fragment for single-choice file lists fed by a Loader. onViewCreated asks the subclass to
 * start the loader under LOADER_ID and puts the full-screen empty view into its loading state;
 * onDestroy destroys the loader with that same id. Selection calls go to mAdapter, which a
 * subclass has to assign before they run, and each change calls notifyDataSetChanged so the rows
 * redraw their indicators.
 */
package com.jaldevel.drive.files.ui.localfile.baseui;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.jaldevel.drive.R;
import com.jaldevel.drive.files.ui.localfile.selectpath.SingleSelectionSdcardFileAdapter;
import com.jaldevel.drive.localfile.model.FileItem;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;

/**
 * 提供单选功能 ，及对Loader 进行初始化及销毁。
 * 
 */
public abstract class SingleSelectionBaseFragment extends BaseFragment
        implements ICurrentPositionSelectedListener {

    private static final String TAG = "SingleSelectionBaseFragment";
    
    /**
     * One id shared by initLoader and destroyLoader, so both calls refer to the same loader.
     */
    protected static final int LOADER_ID = 0;
    protected EmptyView mEmptyView;
    
    protected SingleSelectionSdcardFileAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLoader();
    }
    
    protected abstract void initLoader(final int loaderId, final Bundle args);
    
    protected void destroyLoader() {
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoader(LOADER_ID, null);
        mEmptyView = view.findViewById(com.jaldevel.drive.R.id.empty_view_full_screen);
        // The loading message stays until a subclass calls showEmptyView.
        mEmptyView.setLoading(R.string.file_list_loading);
    }
    
    protected void showEmptyView() {
        showEmptyView(com.jaldevel.drive.R.string.file_list_nodata);
    }
    
    protected void showEmptyView(int resId) {
        mEmptyView.setLoadNoData(resId);
    }
    public FileItem getCurrentSelectedItem() {
        return mAdapter.getCurrentSelectedItem();
    }
    
    public void selectCurrentItem(int position) {
        mAdapter.setCurrentSelectionPosition(position);
        mAdapter.notifyDataSetChanged();
    }
    
    public void clearCurrentItem() {
        mAdapter.removeCurrentSelectionPosition();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackKeyPressed() {
        // Finishes the host activity first, then leaves the return value to the base class.
        getActivity().finish();
        return super.onBackKeyPressed();
    }
}
