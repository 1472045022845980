/*
 * Base fragment for picking a single local file from a list backed by a loader. Subclasses assign
 * mAdapter and start the loader in initLoader. Selection changes go through the adapter and are
 * followed by a list refresh. The empty view shows a loading state until a subclass calls
 * showEmptyView.
 */
package com.cyviren.compass.files.ui.localfile.baseui;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.valnetec.drive.R;
import com.cyviren.compass.files.ui.localfile.selectpath.SingleSelectionSdcardFileAdapter;
import com.cyviren.compass.localfile.model.FileItem;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;

public abstract class SingleSelectionBaseFragment extends BaseFragment implements ICurrentPositionSelectedListener {

    private static final String TAG = "SingleSelectionBaseFragment";

    protected static final int LOADER_ID = 0;

    protected EmptyView mEmptyView;
    /**
     * This class never assigns mAdapter, so a subclass must set it before any selection method
     * runs.
     */
    protected SingleSelectionSdcardFileAdapter mAdapter;

    protected abstract void initLoader(int id, Bundle args);

    public void clearCurrentItem() {
        mAdapter.removeCurrentSelectionPosition();
        mAdapter.notifyDataSetChanged();
    }

    protected void destroyLoader() {
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
    }

    public FileItem getCurrentSelectedItem() {
        return mAdapter.getCurrentSelectedItem();
    }

    @Override
    public abstract void onCurrentPositionSelectedListener(int position);

    @Override
    public boolean onBackKeyPressed() {
        // Finishes the host activity first, then returns whatever the superclass reports.
        getActivity().finish();
        return super.onBackKeyPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the loader with the same id that onViewCreated used to start it.
        destroyLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the loader with LOADER_ID and no arguments each time the view is created.
        initLoader(LOADER_ID, null);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        mEmptyView.setLoading(2132280841);
    }

    /**
     * Stores the selection, then refreshes so the rows redraw with the new highlight.
     */
    public void selectCurrentItem(int position) {
        mAdapter.setCurrentSelectionPosition(position);
        mAdapter.notifyDataSetChanged();
    }

    protected void showEmptyView() {
        showEmptyView(2132282598);
    }

    protected void showEmptyView(int resId) {
        mEmptyView.setLoadNoData(resId);
    }
}
