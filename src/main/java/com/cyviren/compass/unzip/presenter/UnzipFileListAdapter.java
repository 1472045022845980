/*
 * Shows the rows of a cloud-file cursor (server_path, file_name, isdir, file_size) in an unzip
 * file list and keeps a selection map keyed by file name. Single rows are toggled through a
 * per-row select button wired to ItemClickListener; all rows at once through selectOrDeselectAll.
 * Both report the new counts to OnArticleSelectedListener. In multiple-choice mode the ListView's
 * checked items come from the map, so the map must be updated before the list rebinds.
 */
package com.cyviren.compass.unzip.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valnetec.drive.R;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.CheckableItemLayout;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.util.PathUtils;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UnzipFileListAdapter extends CursorAdapter {
    private final LayoutInflater mInflater;
    private final PullWidgetListView mObjectListListView;
    private final OnArticleSelectedListener mSelectedListener;
    /**
     * Keyed by file_name, so two rows with the same name share one entry, and the map can hold
     * fewer entries than the cursor has rows.
     */
    private final Map<String, SelectedFile> mSelectMap = new HashMap<String, SelectedFile>();
    private final boolean mShowFullFileName;
    /**
     * View type chosen by the caller. Only the value 1 is checked, to show the select button
     * outside multiple-choice mode.
     */
    private final int mType;

    public interface OnArticleSelectedListener {
        void onSelectedItemChange(int index, int selectSize);

        void onSelectedOrDeselectAllChange(int selectSize, int itemCount);

    }

    private class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView sizeView;
        ImageButton selectButton;

    }

    /**
     * Holds a row's name and isdir, filled by createFormCursor. isSelectFold treats isDir equal to
     * 1 as a folder.
     */
    public class SelectedFile {
        public String fileName;
        public int isDir;

    }

    public UnzipFileListAdapter(final BaseFragment topFragment, final PullWidgetListView listView, final OnArticleSelectedListener l, final int viewType) {
        // Starts with no cursor and with autoRequery off. Rows appear once a cursor is swapped or
        // changed in.
        super(topFragment.getContext(), (Cursor) null, false);
        final Context context;
        context = topFragment.getContext();
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mObjectListListView = listView;
        this.mSelectedListener = l;
        // Read once, here, so a change to setting_full_filename only affects adapters created
        // afterwards. By default full names are shown.
        this.mShowFullFileName = ConfigManager3.getInstance().getBoolean("setting_full_filename", true);
        this.mType = viewType;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        final LayoutInflater mInflater = this.mInflater;
        // In this layout the per-row select button has the id android.R.id.button1.
        final View o = mInflater.inflate(R.layout.fragment_unzip_filelist_item, parent, false);
        holder.selectButton = (ImageButton) o.findViewById(android.R.id.button1);
        holder.nameView = (TextView) o.findViewById(R.id.item_name);
        holder.icon = (ImageView) o.findViewById(R.id.item_icon);
        holder.sizeView = (TextView) o.findViewById(R.id.item_size);
        // Full names wrap to at most three lines; otherwise a name stays on one line.
        if (this.mShowFullFileName) {
            holder.nameView.setMaxLines(3);
        } else {
            holder.nameView.setSingleLine(true);
        }
        o.setTag(holder);
        return o;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        final String serverPath = cursor.getString(cursor.getColumnIndex("server_path"));
        final String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        int isDir = cursor.getInt(cursor.getColumnIndex("isdir"));
        final boolean directoryType = CloudFileContract.isDirectoryType(isDir);
        final String sizeText = FileSizeFormatter.format(cursor.getLong(cursor.getColumnIndex("file_size")));
        holder.nameView.setText(fileName);
        holder.sizeView.setText(sizeText);
        if (directoryType) {
            // Folders show no size.
            holder.sizeView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled row may still carry GONE from
            // a folder it showed earlier.
            holder.sizeView.setVisibility(View.VISIBLE);
        }
        final int imageResourceId = PathUtils.getFileIconResId(fileName, directoryType, serverPath);
        holder.icon.setImageResource(imageResourceId);
        // The row's root view must be a CheckableItemLayout, or the cast below fails.
        final int choiceMode = this.mObjectListListView.getChoiceMode();
        ((CheckableItemLayout) view).setChoiceMode(choiceMode);
        // The list's checked state is rebuilt from the selection map on every bind, so recycled
        // rows stay consistent.
        if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            holder.selectButton.setVisibility(View.GONE);
            // ListView positions count header views, so cursor row 2 with one header is list item
            // 3.
            final int headerViewsCount = this.mObjectListListView.getHeaderViewsCount();
            if (this.getSelectKeyList().contains(fileName)) {
                this.mObjectListListView.setItemChecked(cursor.getPosition() + headerViewsCount, true);
            } else {
                this.mObjectListListView.setItemChecked(cursor.getPosition() + headerViewsCount, false);
            }
        } else if (this.mType == 1) {
            holder.selectButton.setVisibility(View.VISIBLE);
        }
        // The tag stores the cursor position, which ItemClickListener casts back to Integer. The
        // listener also captures a SelectedFile made now, because the cursor moves on after
        // binding.
        if (holder.selectButton != null) {
            holder.selectButton.setTag((Object) cursor.getPosition());
            holder.selectButton.setOnClickListener((View.OnClickListener) new ItemClickListener(fileName, this.createFormCursor(cursor)));
        }
    }

    /**
     * Holds the row's name and SelectedFile, so a click toggles the right entry whatever the
     * cursor does later.
     */
    class ItemClickListener implements View.OnClickListener {
        SelectedFile fileItem;
        String fileName;

        ItemClickListener(String fileName, SelectedFile fileItem) {
            this.fileName = fileName;
            this.fileItem = fileItem;
        }

        @Override
        public void onClick(View v) {
            // With no listener given to the adapter, clicks toggle nothing.
            if (UnzipFileListAdapter.this.mSelectedListener != null) {
                UnzipFileListAdapter.this.addSelectItem((Integer) v.getTag(), this.fileName, this.fileItem);
            }
        }
    }

    @SuppressLint({"RestrictedApi"})
    public void selectOrDeselectAll(final boolean isSelect) {
        // If the map already covers every row, or isSelect is true, the selection is emptied.
        // Otherwise each row not yet in the map is added, so entries already selected keep the
        // SelectedFile they were stored with.
        if (this.mSelectMap.size() == this.mCursor.getCount() || isSelect) {
            this.mSelectMap.clear();
        } else if (CursorUtils.isNotEmpty(this.getCursor())) {
            // isNotEmpty guarantees a first row, so the do-while reads at least one row before
            // moveToNext returns false at the end.
            this.getCursor().moveToFirst();
            do {
                final String fileName = this.getCursor().getString(this.getCursor().getColumnIndex("file_name"));
                CloudFileContract.isDirectoryType(this.getCursor().getInt(this.getCursor().getColumnIndex("isdir")));
                if (this.getSelectKeyList() == null) {
                    this.mSelectMap.put(fileName, this.createFormCursor(this.getCursor()));
                } else if (!this.getSelectKeyList().contains(fileName)) {
                    this.mSelectMap.put(fileName, this.createFormCursor(this.getCursor()));
                }
            } while (this.getCursor().moveToNext());
        }
        // Reports the selected count and the row count; for example, 5 and 5 after selecting all
        // of five rows with distinct names.
        if (this.mSelectedListener != null) {
            this.mSelectedListener.onSelectedOrDeselectAllChange(this.mSelectMap.size(), this.mCursor.getCount());
        }
        // Rebinds the visible rows so their checked state matches the new map.
        this.notifyDataSetChanged();
    }

    @SuppressLint({"RestrictedApi"})
    public boolean isSelectAll() {
        // True when the map holds as many entries as the cursor has rows; for example, an empty
        // cursor with an empty map counts as all selected.
        return this.mSelectMap.size() == this.mCursor.getCount();
    }

    /**
     * Toggles by name: an absent name is added with fileItem, and a present one is removed. It
     * does not rebind the list; it only passes pos and the new size to the listener.
     */
    public void addSelectItem(int pos, String fileName, SelectedFile fileItem) {
        if (this.mSelectMap.get(fileName) == null) {
            this.mSelectMap.put(fileName, fileItem);
        } else {
            this.mSelectMap.remove(fileName);
        }
        if (this.mSelectedListener != null) {
            this.mSelectedListener.onSelectedItemChange(pos, this.mSelectMap.size());
        }
    }

    /**
     * Returns true at the first selected entry whose isDir is 1. An empty selection returns false.
     */
    public boolean isSelectFold() {
        for (final UnzipFileListAdapter.SelectedFile next : this.getSelectMap().values()) {
            if (next != null && next.isDir == 1) {
                return true;
            }
        }
        return false;
    }

    private void setCheckBoxChecked(final CheckBox checkBox, final String s) {
        final Set<String> selectKeyList = this.getSelectKeyList();
        if (selectKeyList == null) {
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            checkBox.setChecked(selectKeyList.contains(s));
        }
    }

    /**
     * Returns the map's live key view, so later selection changes show through it.
     */
    public Set<String> getSelectKeyList() {
        return this.mSelectMap.keySet();
    }

    public Collection<SelectedFile> getSelectValuesList() {
        return this.mSelectMap.values();
    }

    public Map<String, SelectedFile> getSelectMap() {
        return this.mSelectMap;
    }

    public int getSelectSize() {
        return this.mSelectMap.size();
    }

    public SelectedFile getSelectFile(final String s) {
        return this.mSelectMap.get(s);
    }

    /**
     * Clears the map without telling the listener or rebinding rows.
     */
    public void resetSelectMap() {
        this.mSelectMap.clear();
    }

    /**
     * Reads the values at the cursor's current position, so the cursor must already sit on the
     * wanted row.
     */
    public SelectedFile createFormCursor(final Cursor cursor) {
        final SelectedFile selectedFile = new SelectedFile();
        cursor.getString(cursor.getColumnIndex("server_path"));
        selectedFile.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        selectedFile.isDir = cursor.getInt(cursor.getColumnIndex("isdir"));
        cursor.getLong(cursor.getColumnIndex("file_size"));
        return selectedFile;
    }

}
