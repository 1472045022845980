/*
 * Bottom bar of the recycle bin image preview, with restore and delete buttons that act on the
 * item last passed to setCurrentBean. Delete needs a network connection and a confirmation dialog,
 * whose OK shows a loading dialog and sends the request; restore is sent at once. A presenter
 * created in onCreate with this fragment as its view reports back through onDeleteFilesFinished
 * and onRestoreFinished. Both close the loading dialog and notify the listener that the hosting
 * activity set.
 */
package com.cyviren.compass.ui.cloudfile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileIntentHandler;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.files.ui.cloudfile.presenter.RecycleBinFilePresenter;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.cloudfile.view.ISimpleRecycleBinFileView;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.LoadingDialog;

import java.util.ArrayList;

public class RecycleBinImagePagerFooterFragment extends BaseFragment implements ISimpleRecycleBinFileView {

	private static final String TAG = "ImagePagerFooterToolBarFragment";

	public static final int GET_ORIGINAL_PIC_REQUEST = 100;
	/**是否是压缩包*/
	private static final String ARG_KEY_IS_ZIP = "ARG_KEY_IS_ZIP";

	private LayoutInflater mInflater;
	private IImagePagerBottomBarListener mListener;
	private Button mButtonDelete;
	private Button mButtonRestore;
	private Dialog mDelDialog;
	private Dialog mProgressDialog;
	private IRecycleBinFilePresenter mPresenter;

	private PreviewItem mCurrentBean;

	private final SparseArray<PreviewItem> downloadMap = new SparseArray<>();

	public static RecycleBinImagePagerFooterFragment newInstance() {
		final RecycleBinImagePagerFooterFragment myFragment = new RecycleBinImagePagerFooterFragment();

		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView installs the click listeners, so the presenter exists
		// before any tap.
		mPresenter = new RecycleBinFilePresenter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		final View contentView = inflater.inflate(R.layout.recycle_bin_imagepager_footer_fragment, null, false);
		mButtonRestore = contentView.findViewById(R.id.button_restore);
		mButtonDelete = contentView.findViewById(R.id.button_delete);
		// Must follow the findViewById calls, because it dereferences both buttons.
		initListener();
		return contentView;
	}

	@Override
	public void onDestroy() {
		downloadMap.clear();
		super.onDestroy();
	}

	/**
	 * Builds a new dialog on each call; OK sends the delete request and cancel does nothing.
	 */
	private void buildDelDialog() {
		DialogBuilder builder = new DialogBuilder();
		DialogCtrListener listener = new DialogCtrListener() {

			@Override
			public void onOkBtnClick() {
				sendRequestDelFile();
			}

			@Override
			public void onCancelBtnClick() {
			}
		};
		builder.setDialogCtrListener(listener);
		mDelDialog = builder.buildTipsDialog(getActivity(), 2132279484,
				2132280057, 2132279928, 2132279741);
	}

	private boolean checkNetwork() {
		NetworkChecker networkChecker = new NetworkChecker(getContext());
		boolean isConnected = networkChecker.isConnected();
		return isConnected;
	}

	private void initListener() {
		mButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePic(v);
			}
		});

		mButtonRestore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreItem();
			}
		});
	}

	/**
	 * mCurrentBean must be set before any tap. With no cloud file nothing is sent, but the counter
	 * is still updated; the restore passes toSafe as false.
	 */
	private void restoreItem() {
		ArrayList<Long> fsIdList = new ArrayList<>();
		CloudFile cloudFile = mCurrentBean.getCloudFile();
		if (cloudFile != null) {
			fsIdList.add(cloudFile.getFileId());
			mPresenter.restoreFiles(fsIdList, false);
		}
		//--------------统计代码--------------
		StatisticsLogForMutilFields.getInstance().updateCount("recycle_bin_image_preview_restore");
		//--------------统计代码--------------
	}

	/**
	 * The loading dialog appears only when a request is actually sent, and before the presenter
	 * call; the counter updates either way.
	 */
	private void sendRequestDelFile() {
		ArrayList<Long> fsIdList = new ArrayList<>();
		CloudFile cloudFile = mCurrentBean.getCloudFile();
		if (cloudFile != null) {
			showLoadingDialog(2132280069);
			fsIdList.add(cloudFile.getFileId());
			mPresenter.deleteFiles(fsIdList, CloudFileIntentHandler.TYPE_NORMAL);
		}
		//--------------统计代码--------------
		StatisticsLogForMutilFields.getInstance().updateCount("recycle_bin_image_preview_delete");
		//--------------统计代码--------------
	}

	/**
	 * Skips building while the previous dialog is still showing, so repeated taps give a single
	 * dialog.
	 */
	private void showDialogDel() {
		if (mDelDialog != null && mDelDialog.isShowing()) {
			return;
		}
		buildDelDialog();
	}

	/**
	 * Swallows the back key, so the dialog stays until dismissLoadingDialog closes it; other keys
	 * pass through.
	 */
	private void showLoadingDialog(int resId) {
		mProgressDialog = LoadingDialog.show(getActivity(), getString(resId));
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	private void dismissLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Without a connection, the tap is ignored silently.
	 */
	public void deletePic(View v) {
		if (!checkNetwork()) {
			return;
		}
		showDialogDel();
	}

	@Override
	public void onDeleteFilesFinished(int result) {
		dismissLoadingDialog();
		switch (result) {
			case 1:
				mListener.onOperationResult(true);
				break;
			case 2:
				mListener.onOperationResult(false);
				ToastUtils.showToast(getContext(), 2132280397);
				break;

			default:
				break;
		}
	}

	/**
	 * 还原 回调
	 */
	@Override
	public void onRestoreFinished(int result) {
		// Uses the same result codes as delete, with a different failure toast.
		dismissLoadingDialog();
		switch (result) {
			case 1:
				mListener.onOperationResult(true);
				break;

			case 2:
				mListener.onOperationResult(false);
				ToastUtils.showToast(getContext(), 2132280430);
				break;

			default:
				break;
		}

	}

	@Override
	public void showRestoringDialog() {
		// onRestoreFinished closes this dialog again.
		showLoadingDialog(2132282054);
	}

	public void setCurrentBean(PreviewItem currentBean) {
		this.mCurrentBean = currentBean;
	}

	public interface IImagePagerBottomBarListener {
		void onOperationResult(boolean isSuccess);
	}

	public void setImagePagerBottomBarListener(IImagePagerBottomBarListener listener) {
		mListener = listener;
	}
}
