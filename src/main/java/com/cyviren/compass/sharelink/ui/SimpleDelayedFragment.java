/*
 * Bottom panel that shows a rotating loading indicator while a DelayPlayerPresenter prepares a
 * shared or album file. Afterwards it shows an error text or asks the presenter to open the media
 * player. The factory methods store identifiers in the arguments, and onCreate builds the
 * presenter from them. onCreateView binds the views and registers the presenter's file receiver,
 * onActivityCreated starts the delayed success path, and onDestroyView unregisters the receiver.
 * The presenter reports back through setFileProperty, showError and showSuccess.
 */
package com.cyviren.compass.sharelink.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.cyviren.compass.sharelink.ui.presenter.DelayPlayerPresenter;
import com.cyviren.compass.sharelink.ui.presenter.view.IDelayPlayerViedeoView;
import com.cyviren.compass.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.RotateImageView;

public class SimpleDelayedFragment extends BaseFragment implements IDelayPlayerViedeoView, Wap2NetdiskConstant {
    public static final String TAG = "SimpleDelayedFragmentView";

    private TextView mErrorTV;
    private LinearLayout mLoadingBox;
    private RotateImageView mLoadingIcon;
    private TextView mLoadingText;

    private DelayPlayerPresenter mPresenter;

    private String mTitle;
    private String mDlink;
    private String mPath;
    private long mSize;

    /**
     * Share variant; it sets no ALBUM_ID, so onCreate passes null to the presenter for the album
     * id.
     */
    public static SimpleDelayedFragment newInstance(String uk, String shareID, String fsid, String sekey) {
        SimpleDelayedFragment fragment = new SimpleDelayedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey", uk);
        bundle.putString("shareId", shareID);
        bundle.putString("fsid", fsid);
        bundle.putString("privateKey", sekey);
        bundle.putInt("operateType", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Album variant; it sets no shareId or privateKey, so the presenter receives null for both and
     * receives the album id instead.
     */
    public static SimpleDelayedFragment newInstanceForAlbum(String uk, String albumId, String fsid) {
        SimpleDelayedFragment fragment = new SimpleDelayedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey", uk);
        bundle.putString("ALBUM_ID", albumId);
        bundle.putString("fsid", fsid);
        bundle.putInt("operateType", 2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads all five keys whichever factory was used; a key the factory did not write reads as
        // null.
        mPresenter = new DelayPlayerPresenter(this, getArguments().getString("userKey"),
                getArguments().getString("shareId"), getArguments().getString("fsid"), getArguments().getString("privateKey"),
                getArguments().getString("ALBUM_ID"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout parameters of the XML root are not resolved
        // against a container.
        mLayoutView = inflater.inflate(R.layout.sharelink_simple_delay_videoplay_fragment, null, false);
        mErrorTV = (TextView) findViewById(R.id.errorText);
        // The view starts in the loading state, with the error hidden, the loading box shown and
        // the icon spinning, until showError or showSuccess changes it.
        mErrorTV.setVisibility(View.GONE);
        mLoadingBox = (LinearLayout) findViewById(R.id.loading_box);
        mLoadingBox.setVisibility(View.VISIBLE);
        mLoadingIcon = (RotateImageView) findViewById(R.id.loading_icon);
        mLoadingIcon.startRotate();
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        // Uses the same numeric string id that ShareLinkOutsidePlayActivity sets as its title.
        mLoadingText.setText(2132282145);
        // Registering here and unregistering in onDestroyView gives each view creation exactly one
        // registration and one unregistration.
        mPresenter.registerFileReceiver();
        return mLayoutView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views, so the presenter's later showError or
        // showSuccess calls find non-null views.
        mPresenter.showSuccessDelayed();
    }

    @Override
    public void onDestroyView() {
        mPresenter.unregisterFileReceiver();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setFileProperty(String title, String dlink, String path, long filesize) {
        mTitle = title;
        mDlink = dlink;
        mPath = path;
        mSize = filesize;
    }

    @Override
    public void showError(String errString) {
        // Switches from loading to the error state by stopping the spinner, showing the message
        // and hiding the loading box.
        mLoadingIcon.stopRotate();
        mErrorTV.setVisibility(View.VISIBLE);
        mErrorTV.setText(errString);
        mLoadingBox.setVisibility(View.GONE);
    }

    public void showLoading() {
    }

    @Override
    public void showSuccess() {
        mLoadingIcon.stopRotate();
        // getContext() is null once the fragment is detached, so the player opens only while the
        // fragment is attached; the spinner stops either way.
        if (getContext() != null) {
            mPresenter.openMediaPlayer();
        }
    }
}
