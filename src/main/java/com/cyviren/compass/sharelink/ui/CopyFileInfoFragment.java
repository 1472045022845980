/*
 * Shows a shared file's name, size and thumbnail, with a CopyFileInfoPresenter doing the loading
 * and calling back through ICopyFileInfoView. newInstance stores the share identifiers in the
 * arguments bundle, and onCreate reads them back to build the presenter. onCreateView binds the
 * three views, and onActivityCreated asks the presenter to load the file metadata. The presenter
 * must therefore exist, and the views must be bound, before that load starts.
 */
package com.cyviren.compass.sharelink.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.cyviren.compass.sharelink.ui.presenter.CopyFileInfoPresenter;
import com.cyviren.compass.sharelink.ui.presenter.view.ICopyFileInfoView;
import com.cyviren.compass.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.cyviren.compass.ui.widget.BaseFragment;

import java.util.ArrayList;

public class CopyFileInfoFragment extends BaseFragment implements ICopyFileInfoView, Wap2NetdiskConstant {
    public static final String TAG = "CopyFileInfoFragment";

    private CopyFileInfoPresenter mPresenter;

    private ImageView mThumbnailIV;
    private TextView mFileNameTV;
    private TextView mFileSizeTV;

    /**
     * The keys written here must match the ones onCreate reads, or the presenter receives null
     * values. The list may be null, because ShareLinkOutsidePlayActivity passes null for it.
     */
    public static CopyFileInfoFragment newInstance(ArrayList<String> filenames, String uk, String shareID, String fsid, String privatePass) {
        CopyFileInfoFragment fragment = new CopyFileInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", filenames);
        bundle.putString("userKey", uk);
        bundle.putString("shareId", shareID);
        bundle.putString("fsid", fsid);
        bundle.putString("privateKey", privatePass);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public ImageView getThumbnailImageView() {
        return this.mThumbnailIV;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mLayoutView is inherited from BaseFragment and is the root handed back to the framework.
        // attachToRoot is false because the fragment manager adds the view to its container
        // itself.
        mLayoutView = inflater.inflate(R.layout.copy_file_info_layout, container, false);
        this.mThumbnailIV = (ImageView) findViewById(R.id.thumbnail);
        this.mFileNameTV = (TextView) findViewById(R.id.fileName);
        this.mFileSizeTV = (TextView) findViewById(R.id.fileSize);
        return mLayoutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, after onCreate built the presenter and onCreateView bound the
        // views, so the presenter's callbacks can reach the text views.
        mPresenter.loadShareFileMeta();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was made through newInstance, and each
        // value is read by the key newInstance wrote.
        mPresenter = new CopyFileInfoPresenter(this, getArguments().getStringArrayList("serverPaths"), getArguments().getString("userKey"),
                getArguments().getString("shareId"), getArguments().getString("fsid"), getArguments().getString("privateKey"));
    }

    @Override
    public void showFileName(String filename) {
        // Drops a name that arrives before onCreateView has bound the view; the name is not kept
        // for later.
        if (mFileNameTV == null) {
            return;
        }
        mFileNameTV.setText(filename);
    }

    @Override
    public void showFileSize(String textSize) {
        // Inserts textSize as the format argument of a string resource looked up by its numeric
        // id.
        String textInfo = getResources().getString(2132280433, textSize);
        mFileSizeTV.setText(textInfo);
    }

    @Override
    public void showError(String errString) {

    }
}
