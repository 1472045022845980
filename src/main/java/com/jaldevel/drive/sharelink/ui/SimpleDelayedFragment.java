/*
 * Shows a loading state while a presenter prepares a shared or album file for playing, then starts
 * play or shows an error. The two factories put the ids into the arguments, and onCreate builds
 * the presenter from them. onCreateView sets up the loading views and registers the presenter's
 * receiver, and onActivityCreated starts loading. The presenter reports back through
 * setFileProperty, showSuccess and showError, and onDestroyView unregisters the receiver
 * registered in onCreateView.
 */
package com.jaldevel.drive.sharelink.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.sharelink.ui.presenter.DelayedPlayerPresenter;
import com.jaldevel.drive.sharelink.ui.presenter.view.IDelayPlayerViedeoView;
import com.jaldevel.drive.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.RotateImageView;

public class SimpleDelayedFragment extends BaseFragment
        implements IDelayPlayerViedeoView, Wap2NetdiskConstant {
    public static final String TAG = "SimpleDelayedFragmentView";
    private DelayedPlayerPresenter mPresenter;

    private RotateImageView mLoadingIcon;
    private LinearLayout mLoadingBox;
    private TextView mLoadingText;
    private TextView mErrorTV;

    // for playing
    private String mTitle;
    private String mDlink;
    private String mPath;
    private long mSize;

    /**
     * In the share variant no album id is stored, so onCreate passes null for it to the presenter.
     */
    public static SimpleDelayedFragment newInstance(String userKey, String shareId, String fsId, String sekey) {
        SimpleDelayedFragment fragment = new SimpleDelayedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey", userKey);
        bundle.putString("shareId", shareId);
        bundle.putString("fsid", fsId);
        bundle.putString("privateKey", sekey);
        bundle.putInt("operateType", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * In the album variant no share id or private key is stored, so the presenter gets null for
     * both and gets the album id instead.
     */
    public static SimpleDelayedFragment newInstanceForAlbum(String userKey, String albumId, String fsId) {
        SimpleDelayedFragment fragment = new SimpleDelayedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey", userKey);
        bundle.putString("ALBUM_ID", albumId);
        bundle.putString("fsid", fsId);
        bundle.putInt("operateType", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys read as null, so the presenter gets either the share fields or the album
        // id, depending on which factory built the fragment.
        mPresenter = new DelayedPlayerPresenter(this,
                bundle.getString("userKey"),
                bundle.getString("shareId"),
                bundle.getString("fsid"),
                bundle.getString("privateKey"),
                bundle.getString("ALBUM_ID"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(2131952499, null, false);

        mErrorTV = (TextView) findViewById(R.id.tv_error);
        // The error text stays hidden and the spinner visible until showError swaps them.
        mErrorTV.setVisibility(View.GONE);

        //初始化加载框
        mLoadingBox = (LinearLayout) findViewById(R.id.ll_loading_box);
        mLoadingBox.setVisibility(View.VISIBLE);
        mLoadingIcon = (RotateImageView) findViewById(R.id.iv_loading);
        mLoadingIcon.startRotate();
        mLoadingText = (TextView) findViewById(R.id.tv_play_loading_text);
        mLoadingText.setText(2132282022);

        // Registered here and unregistered in onDestroyView, so each view creation has one
        // matching unregister, even when the view is rebuilt.
        mPresenter.registerReceiver();

        return mLayoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the loading views exist before any presenter callback.
        mPresenter.loadData();
    }

    @Override
    public void setFileProperty(String title, String dlink, String path, long size) {
        mTitle = title;
        mDlink = dlink;
        mPath = path;
        mSize = size;
    }

    public void showLoading() {
    }

    @Override
    public void showSuccess() {
        // Stops the spinner but leaves the loading box visible. Play starts only while the
        // fragment is still attached to a Context.
        mLoadingIcon.stopRotate();

        if (getContext() != null) {
            mPresenter.startPlay();
        }
    }

    @Override
    public void showError(String message) {
        // Hides the loading box and shows the message in its place.
        mLoadingIcon.stopRotate();
        mErrorTV.setVisibility(View.VISIBLE);
        mErrorTV.setText(message);
        mLoadingBox.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        mPresenter.unregisterReceiver();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
