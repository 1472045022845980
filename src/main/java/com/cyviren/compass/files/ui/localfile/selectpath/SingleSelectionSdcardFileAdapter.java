/*
 * Cursor-backed list adapter that renders the rows of the single-selection folder picker. The
 * constructor restores the already-added paths, the current directory and the from-type from a
 * bundle, and resolves the two storage root paths. bindView uses the FILE_PATH, FILE_NAME and
 * IS_DIR columns to choose each row's highlight, "added" marker, icon and arrow. It also routes
 * taps on the row's click area to the ICurrentPositionSelectedListener with that row's position,
 * while the selected position itself comes from the base class.
 */
package com.cyviren.compass.files.ui.localfile.selectpath;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.platform.storage.volume.StoragePathProvider;
import com.cyviren.compass.base.imageloader.ImageLoaderHelper;
import com.cyviren.compass.files.ui.localfile.baseui.ICurrentPositionSelectedListener;
import com.cyviren.compass.files.ui.localfile.baseui.SingleSelectionBaseCursorAdapter;
import com.cyviren.compass.localfile.model.FileItem;

import java.io.File;
import java.util.ArrayList;

public class SingleSelectionSdcardFileAdapter extends SingleSelectionBaseCursorAdapter {
    private static final String TAG = "SingleSelectionSdcardFileAdapter";

    /**
     * Bundle key for the paths that are already added; those rows are shown as added and cannot be
     * selected.
     */
    public static final String ADDED_PATHS = "added_paths";

    private ArrayList<String> mAddedPaths;

    /**
     * Absolute path, or null when the provider returns no directory; rows matching either root get
     * the storage icon.
     */
    private final String secondStorageFilePath;
    private final String defaultStorageFilePath;

    private String mCurrentDirectory;
    private int mFromType;

    private ICurrentPositionSelectedListener mCurrentPositionSelectedListener;

    /**
     * A null bundle leaves the added paths and the current directory null and the from-type 0, so
     * the current-directory highlight never applies.
     */
    public SingleSelectionSdcardFileAdapter(Context context, Bundle savedInstanceState) {
        super(context);
        if (savedInstanceState != null) {
            mAddedPaths = savedInstanceState.getStringArrayList(ADDED_PATHS);
            mCurrentDirectory = savedInstanceState.getString("current_directory");
            mFromType = savedInstanceState.getInt(
                    "com.jaldevel.drive.ui.localfile.test.SingleSelectionSdcardFileFragment.EXTRA_TYPE_FROM");
        }

        StoragePathProvider storageProvider = StoragePathProvider.getInstance(context);
        File defaultStoragePath = storageProvider.getDefaultStorageDir();
        File secondStoragePath = storageProvider.getSecondStorageDir();

        defaultStorageFilePath = defaultStoragePath == null ? null : defaultStoragePath.getAbsolutePath();
        secondStorageFilePath = secondStoragePath == null ? null : secondStoragePath.getAbsolutePath();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Captured as final so the click listener reports the row this view was bound to.
        final int itemPosition = cursor.getPosition();

        String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));

        TextView addedText = view.findViewById(R.id.text_add);
        View selectedView = view.findViewById(R.id.selection_frag_view);

        // The explicit selection wins. Otherwise, with no selection (negative position) and a
        // from-type of 1, the row whose path equals mCurrentDirectory is highlighted. Every other
        // row is cleared, so a recycled view never keeps a stale highlight.
        if (isCurrentSelectedPosition(itemPosition)) {
            selectedView.setSelected(true);
        } else if (getCurrentSelectedPosition() < 0 && filePath.equals(mCurrentDirectory)
                && mFromType == 1) {
            selectedView.setSelected(true);
        } else {
            selectedView.setSelected(false);
        }

        if (mAddedPaths != null && mAddedPaths.contains(filePath)) {
            addedText.setVisibility(View.VISIBLE);
            selectedView.setVisibility(View.INVISIBLE);
            // The listener is reassigned on every bind so that a recycled view drops the previous
            // row's listener, and this no-op one consumes taps on added rows.
            view.findViewById(R.id.coverClickArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            addedText.setVisibility(View.GONE);
            selectedView.setVisibility(View.VISIBLE);

            view.findViewById(R.id.coverClickArea).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCurrentPositionSelectedListener != null) {
                                mCurrentPositionSelectedListener.onCurrentPositionSelectedListener(itemPosition);
                            }
                        }
                    });
        }

        TextView tvFileName = view.findViewById(R.id.file_name_text);
        String fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));

        // These two fixed names are shown as string resources instead of raw paths.
        if ("/apps".equals(fileName)) {
            fileName = mContext.getResources().getString(2132281027);
        } else if ("/apps/album".equals(fileName)) {
            fileName = mContext.getResources().getString(2132281026);
        }

        tvFileName.setText(fileName);

        ImageView fileIcon = view.findViewById(R.id.file_icon);

        ImageView arrowIcon = view.findViewById(R.id.imageview_arrow);

        // 根据路径判断是否为sd卡路径，显示sd卡图标
        if (filePath.equals(defaultStorageFilePath) || filePath.equals(secondStorageFilePath)) {
            ImageLoaderHelper.getInstance().displayDrawable(R.drawable.icon_list_sdcard_n, fileIcon);
            arrowIcon.setVisibility(View.VISIBLE);
            selectedView.setVisibility(View.GONE);
        } else {
            // Icon is chosen from the name and the IS_DIR flag of the same position.
            int iconId = FileType.getListDrawableId(fileName, isDir(itemPosition));
            ImageLoaderHelper.getInstance().displayDrawable(iconId, fileIcon);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public FileItem getFileAtPosition(int position) {
        // The base cursor adapter's getItem returns the cursor moved to that position; only the
        // path is used to build the item.
        Cursor cursor = (Cursor) getItem(position);
        String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));

        return new FileItem(filePath);
    }

    public boolean isDir(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // Only a stored value of 1 counts as a directory; any other value means a file.
        return cursor.getInt(cursor.getColumnIndex("IS_DIR")) == 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the list supplies layout params when the view is added.
        return inflater.inflate(R.layout.local_file_single_select_file_item, null);
    }

    /**
     * 设置文件夹项选中状态更改的监听数据
     *
     * @param listener 文件选中状态更改的监听数据
     */
    public void setSelectChangeListener(ICurrentPositionSelectedListener listener) {
        mCurrentPositionSelectedListener = listener;
    }
}
