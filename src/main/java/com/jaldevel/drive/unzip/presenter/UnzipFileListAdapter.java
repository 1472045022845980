/*
 * Shows the rows of a file cursor (name, size, icon) in a pull-to-refresh list and tracks the
 * entries the user has picked in mSelectMap, keyed by file name. Rows are inflated in newView with
 * a ViewHolder on their tag and filled in bindView. In multiple-choice mode, bindView also copies
 * the selection into the ListView's checked state. Selection changes come from each row's select
 * button (through addSelectItem), from addSelectItem directly, or from selectOrDeselectAll, and
 * the new counts are reported through OnArticleSelectedListener when one is set.
 */
package com.jaldevel.drive.unzip.presenter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.CheckableItemLayout;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UnzipFileListAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;
    private final PullWidgetListView mObjectListListView;
    /**
     * Keyed by file name, so two rows that share a name share one entry; the getters return this
     * map and its live key and value views, so changes made through them alter the selection
     * directly.
     */
    private final Map<String, UnzipFileItem> mSelectMap = new HashMap<>();
    private final OnArticleSelectedListener mSelectedListener;
    private final boolean mShowFullFileName;
    /**
     * A value of 1 makes the select button visible outside multiple-choice mode.
     */
    private final int mType;

    public UnzipFileListAdapter(BaseFragment fragment, PullWidgetListView listView,
                                OnArticleSelectedListener listener, int type) {
        // Starts with no cursor and with auto-requery off; no rows show until a cursor is
        // supplied.
        super(fragment.getContext(), null, false);
        mInflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mObjectListListView = listView;
        mSelectedListener = listener;
        // Read once here with a default of true, so a later setting change only affects a new
        // adapter; true lets names wrap to three lines, false keeps them on one.
        mShowFullFileName = AppConfig.getInstance().getBoolean("setting_full_filename", true);
        mType = type;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(2131951998, parent, false);
        // Uses the platform button1 id; findViewById returns null if the layout lacks it, which
        // bindView checks before using it.
        holder.selectButton = view.findViewById(android.R.id.button1);
        holder.nameView = view.findViewById(2131690766);
        holder.mIcon = view.findViewById(2131690763);
        holder.sizeView = view.findViewById(2131690775);

        if (mShowFullFileName) {
            holder.nameView.setMaxLines(3);
        } else {
            holder.nameView.setSingleLine(true);
        }

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        String path = cursor.getString(cursor.getColumnIndex("server_path"));
        String name = cursor.getString(cursor.getColumnIndex("file_name"));
        boolean isDir = CloudFileContract.isDirectory(cursor.getInt(cursor.getColumnIndex("isdir")));
        String size = FileSizeFormatter.format(cursor.getLong(cursor.getColumnIndex("file_size")));
        holder.nameView.setText(name);
        holder.sizeView.setText(size);

        // Visibility is set in both branches because a recycled row may still carry the other
        // state from a previous bind.
        if (isDir) {
            holder.sizeView.setVisibility(View.GONE);
        } else {
            holder.sizeView.setVisibility(View.VISIBLE);
        }

        int iconId = FileNameUtils.getIconResource(name, isDir, path);
        holder.mIcon.setImageResource(iconId);

        int mode = mObjectListListView.getChoiceMode();
        // The inflated row root must be a CheckableItemLayout, or this cast throws
        // ClassCastException.
        CheckableItemLayout checkableItemLayout = (CheckableItemLayout) view;
        checkableItemLayout.setChoiceMode(mode);
        if (mode == ListView.CHOICE_MODE_MULTIPLE) {
            //修改多选后同步选中状态
            holder.selectButton.setVisibility(View.GONE);
            // ListView positions count header views first, so with 2 headers cursor row 0 is list
            // position 2; both branches set the state so a recycled position never keeps a stale
            // check.
            int headerViewCount = mObjectListListView.getHeaderViewsCount();
            if (getSelectKeyList().contains(name)) {
                mObjectListListView.setItemChecked(cursor.getPosition() + headerViewCount, true);
            } else {
                mObjectListListView.setItemChecked(cursor.getPosition() + headerViewCount, false);
            }
        } else if (mType == 1) {
            holder.selectButton.setVisibility(View.VISIBLE);
        }

        if (holder.selectButton != null) {
            // The row position rides on the button tag for the click handler, and the listener
            // captures the name and a snapshot of this row, built now because the cursor moves on
            // to other rows.
            holder.selectButton.setTag(cursor.getPosition());
            holder.selectButton.setOnClickListener(new ItemClickListener(name, createFormCursor(cursor)));
        }
    }

    private void setCheckBoxChecked(CheckBox checkBox, String name) {
        Set<String> selectCheckBoxs = getSelectKeyList();
        if (selectCheckBoxs == null) {
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            checkBox.setChecked(selectCheckBoxs.contains(name));
        }
    }

    /**
     * When the map already holds as many entries as the cursor has rows, or the flag is true, the
     * selection is emptied; otherwise every row not yet present is added by file name. For
     * example, 5 distinctly named rows with 2 selected and false passed end with 5 entries. The
     * listener then gets the new count and the row count, and notifyDataSetChanged lets bindView
     * resync the checks.
     */
    public void selectOrDeselectAll(boolean isSelectAll) {
        if (mSelectMap.size() == mCursor.getCount() || isSelectAll) {
            mSelectMap.clear();
        } else {
            Cursor selectedCursor = getCursor();

            if (CursorUtils.isNotEmpty(selectedCursor)) {
                selectedCursor.moveToFirst();
                do {
                    String fileName = selectedCursor.getString(selectedCursor.getColumnIndex("file_name"));
                    boolean isDir = CloudFileContract.isDirectory(selectedCursor.getInt(
                            selectedCursor.getColumnIndex("isdir")));
                    if (getSelectKeyList() == null) {
                        mSelectMap.put(fileName, createFormCursor(selectedCursor));
                    } else if (!getSelectKeyList().contains(fileName)) {
                        mSelectMap.put(fileName, createFormCursor(selectedCursor));
                    }
                } while (selectedCursor.moveToNext());
            }
        }

        if (mSelectedListener != null) {
            mSelectedListener.onSelectedOrDeselectAllChange(mSelectMap.size(), mCursor.getCount());
        }
        notifyDataSetChanged();
    }


    /**
     * 判断是否状态是全选
     */
    public boolean isSelectAll() {
        // Compares counts only, so 3 entries against 3 rows reads as all selected.
        return mSelectMap.size() == mCursor.getCount();
    }

    /**
     * 从cursor中创建文件的数据形式
     */
    public UnzipFileItem createFormCursor(Cursor cursor) {
        // Builds a new item from the cursor's current row, so the caller must position the cursor
        // first.
        UnzipFileItem unzipFileItem = new UnzipFileItem();
        unzipFileItem.filePath = cursor.getString(cursor.getColumnIndex("server_path"));
        unzipFileItem.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        unzipFileItem.isdir = cursor.getInt(cursor.getColumnIndex("isdir"));
        unzipFileItem.size = cursor.getLong(cursor.getColumnIndex("file_size"));
        return unzipFileItem;
    }

    /**
     * 获取选择的map，key是名字，value是相应的文件信息
     */
    public Map<String, UnzipFileItem> getSelectMap() {
        return mSelectMap;
    }

    public UnzipFileItem getSelectFile(String key) {
        return mSelectMap.get(key);
    }

    /**
     * 获取选择的文件列表的名字列表，通过map的key值来返回去
     */
    public Set<String> getSelectKeyList() {
        return mSelectMap.keySet();
    }

    public Collection<UnzipFileItem> getSelectValuesList() {
        return mSelectMap.values();
    }

    /**
     * 获取选择的map的大小
     */
    public int getSelectSize() {
        return mSelectMap.size();
    }

    /**
     * 重置选择的map
     */
    public void resetSelectMap() {
        mSelectMap.clear();
    }

    /**
     * 当前被选中的文件中是否存在文件夹
     *
     * @return true表示被选中的中存在文件夹
     */
    public boolean isSelectFold() {
        // Null values are skipped, and only isdir equal to 1 counts as a folder.
        for (UnzipFileItem item : mSelectMap.values()) {
            if (item != null && item.isdir == 1) {
                return true;
            }
        }
        return false;
    }

    public void addSelectItem(int position, String key, UnzipFileItem item) {
        // Toggles the key: it is added when absent and removed when present, and then the listener
        // gets the given position and the new total.
        if (mSelectMap.get(key) == null) {
            mSelectMap.put(key, item);
        } else {
            mSelectMap.remove(key);
        }
        if (mSelectedListener != null) {
            mSelectedListener.onSelectedItemChange(position, mSelectMap.size());
        }
    }

    public class UnzipFileItem {
        public String filePath;
        public String fileName;
        public int isdir; // 0表示文件    1表示文件夹
        public long size;
    }

    /**
     * A new instance is created on each bind; onClick does nothing without a listener, and the
     * view tag must be the Integer that bindView set.
     */
    class ItemClickListener implements View.OnClickListener {
        String name;
        UnzipFileItem fileItem;

        ItemClickListener(String name, UnzipFileItem fileItem) {
            this.name = name;
            this.fileItem = fileItem;
        }

        @Override
        public void onClick(View view) {
            if (mSelectedListener != null) {
                addSelectItem((Integer) view.getTag(), name, fileItem);
            }
        }
    }

    public interface OnArticleSelectedListener {
        void onSelectedItemChange(int position, int sumSelectedItem);

        void onSelectedOrDeselectAllChange(int sumSelectItem, int sumItem);
    }

    /**
     * Kept on the row view's tag from newView so bindView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView nameView;
        TextView sizeView;
        ImageButton selectButton;
        ImageView mIcon;
    }
}
