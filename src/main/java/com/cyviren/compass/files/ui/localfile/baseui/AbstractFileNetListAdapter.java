/*
 * Cursor adapter that shows cloud folder entries as simple rows with an icon and a name. Each row
 * is a NoCheckableItemView whose icon and text are filled from the cursor columns listed in
 * Query.PROJECTION. Two special app folders show localized names instead of their raw file names.
 */
package com.cyviren.compass.files.ui.localfile.baseui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.base.android.path.PathConstants;
import com.cyviren.compass.BaseApplication;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
public class AbstractFileNetListAdapter extends CursorAdapter {

    public final static int LIST_MODE = 0;
    private Context mContext;


    public AbstractFileNetListAdapter(final Context context) {
        super(context, null, false);
        mContext = context;
    }
    /**
     * bindView reads columns by index, so this order must be kept: 1 is isdir, 2 is server_path, 3
     * is file_name and 4 is is_my_shared_root_directory.
     */
    public interface Query {
        String[] PROJECTION = {"_id", "isdir", "server_path", "file_name", "is_my_shared_root_directory",
                "file_property"};
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        String fileName = cursor.getString(3);
        String path = cursor.getString(2);
        // Joins the parent path with the name to get the full path used for the special-folder
        // checks.
        path = PathUtils.joinPath(path, fileName);
        // The bare path must match exactly, while the path with CLOUD_PATH_ROOT appended is
        // compared ignoring case.
        if ("/apps".equals(path)
                || path.equalsIgnoreCase("/apps" + PathConstants.CLOUD_PATH_ROOT)) {
            fileName = mContext.getResources().getString(2132281027);
        } else if ("/apps/album".equals(path) ||
                path.equalsIgnoreCase(
                        "/apps/album" + PathConstants.CLOUD_PATH_ROOT)) {
            fileName = mContext.getResources().getString(2132281026);
        }
        boolean isDir = CloudFileContract.isDirectoryType(cursor.getInt(1));
        if (cursor.getColumnIndex("is_my_shared_root_directory") > -1) {
            cursor.getInt(4);
        }
        int resid = 0;
        // Folders always get the folder icon. Files get their icon from the name, which by this
        // point may be the display name.
        if (isDir) {
            resid = R.drawable.fitype_icon_tsbg_folder_t;
        } else {
            resid = FileType.getListDrawableId(fileName, isDir);
        }
        // This cast relies on newView always creating a NoCheckableItemView.
        final NoCheckableItemView no = ((NoCheckableItemView) view);
        no.getIcon().setImageResource(resid);
        no.getTextViewFileName().setText(fileName);

        // The indicator image is hidden on every row.
        no.getIndicator().setVisibility(View.GONE);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Inflates with the application context, not the context passed in.
        return new NoCheckableItemView(BaseApplication.getInstance());
    }

    @Override
    public long getItemId(final int position) {
        // Returns the row position, not the _id column, so the ids shift whenever rows are added
        // or removed.
        return position;
    }
}
