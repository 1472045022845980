/*
 * Binds rows of a cloud-file cursor into NoCheckableItemView rows that show an icon and a name,
 * with the indicator always hidden. bindView reads the directory flag, server path and file name
 * by fixed column index in the order of Query.PROJECTION, so a cursor built from another
 * projection would bind the wrong values. The real path of each row decides whether its name is
 * swapped for a localized label: the app and album folders get string resources instead of their
 * stored names.
 */
package com.jaldevel.drive.files.ui.localfile.baseui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils.FileNameUtils;

public class AbstractFileNetListAdapter extends CursorAdapter {
    public static final int LIST_MODE = 0;

    private Context mContext;

    public AbstractFileNetListAdapter(final Context context) {
        // Starts with no cursor and no auto-requery, so rows appear only after a cursor is handed
        // in later through changeCursor or swapCursor.
        super(context, null, false);

        mContext = context;
    }

    public interface Query {
        /**
         * Column order matters: bindView reads index 1 as the directory flag, 2 as the server path
         * and 3 as the file name.
         */
        String[] PROJECTION = {
                "_id",
                "isdir",
                "server_path",
                "file_name",
                "is_my_shared_root_directory",
                "file_property"
        };
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        String fileName = cursor.getString(3);
        String realPath =
                com.jaldevel.drive.util.PathUtils.getRealPath(cursor.getString(2), fileName);
        // Matches the folder with or without a trailing separator; the first test is
        // case-sensitive, the second ignores case.
        if ("/apps".equals(realPath)
                || realPath.equalsIgnoreCase(
                        "/apps" + FileNameUtils.PATH_SEPARATOR)) {
            fileName = mContext.getResources().getString(R.string.common_app_name);
        } else if ("/apps/album".equals(realPath)
                || realPath.equalsIgnoreCase(
                        "/apps/album" + FileNameUtils.PATH_SEPARATOR)) {
            fileName = mContext.getResources().getString(R.string.common_album_name);
        }
        boolean isDir = CloudFileContract.isDirectory(cursor.getInt(1));
        NoCheckableItemView ncview = (NoCheckableItemView) view;
        int sharedIndex = cursor.getColumnIndex("is_my_shared_root_directory");
        if (sharedIndex > -1) {
            cursor.getInt(4);
        }
        // Directories always get the folder icon; for files FileType picks the icon from the
        // display name, which may already have been replaced above.
        int iconResId = isDir ? R.drawable.list_user_folder_icon : FileType
                .getListDrawableId(fileName, isDir);
        ncview.getIcon().setImageResource(iconResId);
        ncview.getTextViewFileName().setText(fileName);
        ncview.getIndicator().setVisibility(View.GONE);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Built with the application context, not the context passed in.
        return new NoCheckableItemView(BaseApplication.getApp());
    }

    @Override
    public long getItemId(final int position) {
        // Ids follow list position, not the _id column.
        return position;
    }
}
