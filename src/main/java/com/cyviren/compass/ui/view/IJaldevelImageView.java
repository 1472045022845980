package com.cyviren.compass.ui.view;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.cyviren.compass.ui.widget.EmptyView;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A file list screen that the file presenters drive: its items and selection, the folder it shows,
 * and the outcomes of the operations (list, delete, move, rename, diff) they run for it.
 */
public interface IJaldevelImageView extends IBaseView {

    @Override
    FragmentActivity getActivity();

    Handler getHandler();

    EmptyView getEmptyView();

    int getAdapterCount();

    CloudFile getItem(int position);

    ArrayList<Integer> getSelectedItemsPosition();

    String getCurrentPath();

    int getCurrentCategory();

    boolean isViewMode();

    void cancelEditMode();

    void setRefreshComplete(boolean refresh);

    void onGetDirectoryFinished();

    void onDiffFinished(int type, Bundle bundle);

    void onDeleteSuccess(int position);

    void onDeleteFailed(int position);

    void onMoveFinished(int count);

    void handleCannotMoveFiles(HashSet<Integer> cannotMovePositions);

    void onRenameSuccess(int position);

    void onRenameSuccess(String newName, String oldName, String type);
}
