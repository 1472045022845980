/*
 * Footer toolbar for the recycle-bin image preview. Restore and delete act on the bean the
 * activity last set, sending its file id as a one-element list to RecycleBinFilePresenter. Delete
 * needs a network connection and a confirmation dialog; restore goes straight to the presenter.
 * While a request runs, a loading dialog that swallows the back key is shown. The presenter
 * reports through onDeleteFilesFinished and onRestoreFinished, which close that dialog and notify
 * the activity's listener: result 1 means success, 2 means failure with a toast, and other values
 * only close the dialog.
 */
package com.jaldevel.drive.ui.cloudfile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaldevel.drive.R;
import com.jaldevel.drive.base.network.NetworkChecker;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileOperation;
import com.jaldevel.drive.files.ui.cloudfile.presenter.RecycleBinFilePresenter;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.preview.image.ImagePreviewData;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.cloudfile.view.ISimpleRecycleBinFileView;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.LoadingDialog;

import java.util.ArrayList;

public class RecycleBinImagePagerFooterFragment extends BaseFragment implements ISimpleRecycleBinFileView {
    public static final int GET_ORIGINAL_PIC_REQUEST = 100;

    private static final String TAG = "ImagePagerFooterToolBarFragment";
    private final SparseArray<ImagePreviewData> downloadMap = new SparseArray<>();
    /**
     * Set by the activity through setCurrentBean; both buttons read the file from it.
     */
    private ImagePreviewData mCurrentBean;
    /**
     * The result callbacks call it directly, so the activity must set it before any request
     * completes.
     */
    private IImagePagerBottomBarListener mListener;

    private Button mButtonDelete;
    private Button mButtonRestore;
    private LayoutInflater mInflater;
    private Dialog mDelDialog;
    private Dialog mProgressDialog;
    /**
     * Created in onCreate with this fragment as its view.
     */
    private IRecycleBinFilePresenter mPresenter;
    private static final String ARG_KEY_IS_ZIP = "ARG_KEY_IS_ZIP";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new RecycleBinFilePresenter(this);
    }

    public void setImagePagerBottomBarListener(IImagePagerBottomBarListener listener) {
        mListener = listener;
    }

    @Override
    public void onDeleteFilesFinished(int result) {
        dismissLoadingDialog();
        switch (result) {
            case 1:
                mListener.onActionFinished(true);
                break;
            case 2:
                mListener.onActionFinished(false);
                ToastUtils.showToast(getContext(), R.string.recyclebin_delete_failed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRestoreFinished(int result) {
        dismissLoadingDialog();
        switch (result) {
            case 1:
                mListener.onActionFinished(true);
                break;
            case 2:
                mListener.onActionFinished(false);
                ToastUtils.showToast(getContext(), R.string.recyclebin_restore_failed);
                break;
            default:
                break;
        }
    }

    @Override
    public void showRestoringDialog() {
        // restoreItem shows no dialog itself; the presenter asks for this one through the view
        // interface.
        showLoadingDialog(R.string.recyclebin_restoring);
    }

    public interface IImagePagerBottomBarListener {
        /**
         * 删除或者恢复完毕之后 通知调用
         *
         * @param success 操作是否成功
         */
        void onActionFinished(boolean success);
    }

    /**
     * 创建本页面的对象
     *
     * @return this
     */
    public static RecycleBinImagePagerFooterFragment newInstance() {
        return new RecycleBinImagePagerFooterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        // Inflated with no parent and not attached, so the layout's root is returned as is.
        View view = mInflater.inflate(R.layout.footer_toolbar_image_pager_recycle, null, false);

        mButtonRestore = (Button) view.findViewById(R.id.recycle_menu_restore);
        mButtonDelete = (Button) view.findViewById(R.id.recycle_menu_delete);

        initListener();
        return view;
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

    private void restoreItem() {
        // Only the current file's id is sent, with overwrite set to false; if the bean has no file
        // nothing is sent, but the statistics event is still logged.
        ArrayList<Long> fids = new ArrayList<Long>();
        CloudFile item = mCurrentBean.getFile();
        if (item != null) {
            fids.add(item.getFileId());
            mPresenter.restoreFiles(fids, false);
        }

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_image_preview_restore");

    }

    public void setCurrentBean(ImagePreviewData bean) {
        mCurrentBean = bean;
    }

    @Override
    public void onDestroy() {
        downloadMap.clear();
        super.onDestroy();
    }

    /**
     * True only when NetworkChecker reports a connection; deletePic returns without any message
     * when offline.
     */
    private boolean checkNetwork() {
        NetworkChecker networkCheck = new NetworkChecker(getContext());

        if (!networkCheck.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    public void deletePic(View v) {
        if (!checkNetwork()) {
            return;
        }
        showDialogDel();
    }

    private void showDialogDel() {
        // Stops a second confirmation dialog from opening while one is showing.
        if (mDelDialog != null && mDelDialog.isShowing()) {
            return;
        }
        buildDelDialog();
    }

    private void buildDelDialog() {
        // OK sends the delete request and Cancel does nothing; the dialog is kept in mDelDialog so
        // showDialogDel can check it.
        DialogManager dialogManager = new DialogManager();
        dialogManager.setDialogCtrListener(new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                sendRequestDelFile();
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
        mDelDialog = dialogManager.createDialog(getActivity(),
                2132279443,
                R.string.confirm_delete,
                R.string.confirm,
                R.string.cancel);
    }

    private void sendRequestDelFile() {
        ArrayList<Long> fids = new ArrayList<Long>();
        // The loading dialog is shown only when a file exists, before the presenter is called with
        // DELETE_MODE.
        CloudFile item = mCurrentBean.getFile();
        if (item != null) {
            showLoadingDialog(R.string.recyclebin_deleteing);
            fids.add(item.getFileId());
            mPresenter.deleteFiles(fids, CloudFileOperation.DELETE_MODE);
        }

        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("recycle_bin_image_preview_delete");
    }

    private void showLoadingDialog(int msgId) {
        // Each call replaces mProgressDialog; the key listener consumes BACK so the dialog cannot
        // be dismissed during a request, and lets other keys through.
        mProgressDialog = LoadingDialog.show(getActivity(), getString(msgId));
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void dismissLoadingDialog() {
        // Dismisses only if the dialog exists and is showing, so a result that arrives with no
        // dialog open is harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}
