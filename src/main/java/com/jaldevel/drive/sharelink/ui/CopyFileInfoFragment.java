/*
 * Shows the name, size and thumbnail of one shared file. newInstance stores the share parameters
 * in the fragment arguments, and onCreate reads them back to build the presenter with this
 * fragment as its view. onCreateView binds the views, and onActivityCreated asks the presenter to
 * load the file info. The presenter fills the name and size through the view callbacks and gets
 * the thumbnail view through getThumbnailImageView.
 */
package com.jaldevel.drive.sharelink.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.sharelink.ui.presenter.CopyFileInfoPresenter;
import com.jaldevel.drive.sharelink.ui.presenter.view.ICopyFileInfoView;
import com.jaldevel.drive.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.jaldevel.drive.ui.widget.BaseFragment;

import java.util.ArrayList;

public class CopyFileInfoFragment extends BaseFragment
        implements ICopyFileInfoView, Wap2NetdiskConstant {
    public static final String TAG = "CopyFileInfoFragment";

    private ImageView mThumbnailIV;
    private TextView mFileNameTV;
    private TextView mFileSizeTV;

    private CopyFileInfoPresenter mPresenter;

    /**
     * The keys here must match those read in onCreate: fsId is stored under "fsid" and sekey under
     * "privateKey". serverPaths may be null, as the play activity passes it.
     */
    public static CopyFileInfoFragment newInstance(ArrayList<String> serverPaths, String userKey, String shareId,
                                                   String fsId, String sekey) {
        CopyFileInfoFragment fragment = new CopyFileInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", userKey);
        bundle.putString("shareId", shareId);
        bundle.putString("fsid", fsId);
        bundle.putString("privateKey", sekey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding the views here, before onActivityCreated starts loading, means the callbacks
        // find them set.
        mLayoutView = inflater.inflate(2131951836, container, false);
        mThumbnailIV = (ImageView) findViewById(R.id.iv_file_thumbnail);
        mFileNameTV = (TextView) findViewById(R.id.tv_file_name);
        mFileSizeTV = (TextView) findViewById(R.id.tv_file_size);

        return mLayoutView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Built in onCreate, which runs before onCreateView and onActivityCreated, so it exists
        // when loadFileInfo is called. getArguments is non-null when the fragment comes from
        // newInstance.
        mPresenter = new CopyFileInfoPresenter(this,
                args.getStringArrayList("serverPaths"),
                args.getString("userKey"),
                args.getString("shareId"),
                args.getString("fsid"),
                args.getString("privateKey"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.loadFileInfo();
    }

    /**
     * Left empty, so a failed load leaves the views as they are.
     */
    @Override
    public void showError(String reason) {
    }

    @Override
    public void showFileName(String fileName) {
        // Skips the update if it is called before onCreateView has bound the view.
        if (mFileNameTV == null) {
            return;
        }
        mFileNameTV.setText(fileName);
    }

    @Override
    public void showFileSize(String fileSize) {
        // Puts the given size text into a formatted string resource before showing it.
        String sizeText = getResources().getString(2132280325, fileSize);
        mFileSizeTV.setText(sizeText);
    }

    @Override
    public ImageView getThumbnailImageView() {
        return mThumbnailIV;
    }
}
