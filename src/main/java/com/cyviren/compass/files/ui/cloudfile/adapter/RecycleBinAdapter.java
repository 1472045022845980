/*
 * Binds recycle-bin rows of a cloud-file cursor into list items for a PullWidgetListView. newView
 * inflates a single item layout in one of two name modes, set by the "setting_full_filename" flag,
 * and stores a RecycleBinViewHolder in the view's tag. bindView fills that holder from fixed
 * cursor columns: size, mtime, remaining time, name, and icon or thumbnail. Thumbnails are loaded
 * with a cache key cut out of the thumbnail URL. getItem returns null instead of throwing when the
 * position is past the cursor.
 */
package com.cyviren.compass.files.ui.cloudfile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.files.ui.cloudfile.RecycleBinAllFragment;
import com.cyviren.compass.ui.widget.CheckableItemLayout;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.util.FileSizeFormatter;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecycleBinAdapter extends CursorAdapter {
    private static final int TYPE_BROAD_LISTVIEW = 0;
    private static final int TYPE_LISTVIEW = 1;
    private static final String TAG = "RecycleBinAdapter";
    protected final PullWidgetListView mListView;
    protected final LayoutInflater mInflater;
    @SuppressLint("SimpleDateFormat")
    protected final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    protected View.OnClickListener mActionListener;
    private RecycleBinAllFragment mCurrentFragment;

    public RecycleBinAdapter(RecycleBinAllFragment fragment, PullWidgetListView aListView) {
        super(fragment.getActivity(), null, false);
        mCurrentFragment = fragment;
        mListView = aListView;
        mInflater = (LayoutInflater) mCurrentFragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a cache key from the text between "fid=" and the next "&", plus "c96_u96", so
     * "...?fid=abc123&size=2" gives "abc123c96_u96". If "fid=" is missing or at index 0, or no "&"
     * follows it, the whole URL is the key; null or empty input is returned as is.
     */
    private String getThumbCacheKey(String thumb) {
        if (TextUtils.isEmpty(thumb)) {
            return thumb;
        }
        int pos = thumb.indexOf("fid=");
        int pos2 = thumb.indexOf("&", pos);
        String fid = thumb;
        if (pos > 0 && pos2 > 0) {
            fid = thumb.substring(4 + pos, pos2) + "c96_u96";
        }
        return fid;
    }

    protected void bindListView(View view, Cursor cursor) {
        int choiceMode = mListView.getChoiceMode();
        CheckableItemLayout checkableLayout = (CheckableItemLayout) view;
        checkableLayout.setChoiceMode(choiceMode);
        RecycleBinViewHolder holder = (RecycleBinViewHolder) view.getTag();

        if (AbsListView.CHOICE_MODE_MULTIPLE == choiceMode) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // The position tag lets the shared action listener find the row whose button was tapped.
        holder.moreButton.setTag(cursor.getPosition());
        // Column 2 holds the file state and is read without a default, so the cursor must carry
        // it.
        int fileState = cursor.getInt(2);

        boolean isDir = CloudFileContract.isDirectoryType(cursor.getInt(3));
        boolean isdeleted = CloudFileDao.isDeletedState(fileState);
        String sizeText;
        if (isdeleted) {
            // Deleted rows get a translucent black background, no size, a fixed string as the time
            // and no remaining time.
            holder.checkableLayout.setBackgroundResource(R.color.black_10p_transparent);
            sizeText = "";
            holder.sizeText.setText(sizeText);
            holder.mtimeText.setText(2132280780);
            holder.remainTimeText.setText(null);
        } else {
            String mtimeText;
            // Set on every bind so that a recycled row which showed the deleted background is
            // reset.
            holder.checkableLayout.setBackgroundResource(R.drawable.list_item_white_gray_background);
            sizeText = "";
            if (isDir) {
                holder.sizeText.setVisibility(View.GONE);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                sizeText = FileSizeFormatter.formatFileSize(cursor.getLong(4));
            }

            holder.sizeText.setText(sizeText);

            // Column 6 holds mtime in seconds, scaled to milliseconds; a value of 0 or less leaves
            // the field empty.
            long mtime = cursor.getLong(6);
            if (mtime > 0) {
                mtimeText = sDateFormat.format(new Date(mtime * 1000));
                holder.mtimeText.setText(mtimeText);
            } else {
                holder.mtimeText.setText(null);
            }

            // Column 17 is the remaining time count: 5 or less turns the text red, and 0 or less
            // switches to a fixed string. So 3 shows red with 3 in the format string, 0 shows red
            // with the fixed string, and 6 shows gray with 6.
            int recycleRemainTime = cursor.getInt(17);

            if (recycleRemainTime <= 5) {
                holder.remainTimeText.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                holder.remainTimeText.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
            if (recycleRemainTime <= 0) {
                holder.remainTimeText.setText(mContext.getString(2132281987));
            } else {
                holder.remainTimeText.setText(mContext.getString(2132281985, recycleRemainTime));
            }
        }
        // Column 10 holds the name and column 9 the path; their join is passed to the icon lookup.
        String fileExt = cursor.getString(10);
        String relpath = cursor.getString(9);
        String fullpath = PathUtils.joinPath(relpath, fileExt);
        String itemName = getName(relpath, fileExt);
        String displayName = itemName;

        holder.nameText.setText(displayName);
        String cover14cmd = "path = " + fullpath;

        int defaultRes = PathUtils.getFileIconResId(fileExt, isDir, fullpath);

        String thumbUrl;
        // Non-directory images and videos load from the thumbnail URL in column 15, keyed by
        // getThumbCacheKey and falling back to the type icon; other rows show just the icon.
        if (FileType.isImageOrVideo(fileExt) && !isDir) {
            thumbUrl = cursor.getString(15);
            String thumbCacheKey = getThumbCacheKey(thumbUrl);
            GlideImageLoader.getInstance().loadImageWithFallback(thumbUrl, thumbCacheKey, defaultRes, 0, 0, true, holder.thumbnail, null);
        } else {
            GlideImageLoader.getInstance().loadResourceImage(defaultRes, holder.thumbnail);
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Exceptions from bindListView are not caught here.
        bindListView(view, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to true, which picks wide mode, where names may wrap to three lines.
        if (ConfigManager3.getInstance().getBoolean("setting_full_filename", true)) {
            return TYPE_BROAD_LISTVIEW;
        } else {
            return TYPE_LISTVIEW;
        }
    }

    protected String getName(String relpath, String serverFileName) {
        String serverPath = PathUtils.joinPath(relpath, serverFileName);
        return PathUtils.getDisplayName(serverPath, serverFileName);
    }

    /**
     * Both modes inflate the same layout, and only the name's line limit differs. The action
     * listener is attached here, so setActionListener must run before rows are created.
     */
    protected View inflateView(ViewGroup parent, boolean isWideMode) {
        View view = mInflater.inflate(R.layout.recycle_bin_filelist_item, parent, false);
        RecycleBinViewHolder viewHolder = new RecycleBinViewHolder();
        viewHolder.checkableLayout = (CheckableItemLayout) view.findViewById(R.id.checkable_layout);
        viewHolder.nameText = (TextView) view.findViewById(R.id.text1);
        if (isWideMode) {
            viewHolder.nameText.setMaxLines(3);
        } else {
            viewHolder.nameText.setSingleLine(true);
        }
        viewHolder.sizeText = (TextView) view.findViewById(R.id.filesize);
        viewHolder.mtimeText = (TextView) view.findViewById(R.id.server_mtime);
        viewHolder.thumbnail = (ImageView) view.findViewById(R.id.image1);
        viewHolder.moreButton = (ImageButton) view.findViewById(android.R.id.button1);
        viewHolder.remainTimeText = (TextView) view.findViewById(R.id.remain_time);
        viewHolder.moreButton.setOnClickListener(mActionListener);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The default branch throws for any type other than the two that getItemViewType returns.
        final int type = getItemViewType(cursor.getPosition());

        switch (type) {
            case TYPE_BROAD_LISTVIEW:
                return inflateView(viewGroup, true);
            case TYPE_LISTVIEW:
                return inflateView(viewGroup, false);
            default:
                throw new IllegalArgumentException(" ");
        }
    }

    public void setActionListener(View.OnClickListener listener) {
        mActionListener = listener;
    }

    @Override
    public ModelCursor<CloudFile> getCursor() {
        return (ModelCursor<CloudFile>) super.getCursor();
    }

    /**
     * Swallows CursorIndexOutOfBoundsException and returns null, so callers must check for null
     * when the position is past the end of the cursor.
     */
    @Override
    public ModelCursor<CloudFile> getItem(int position) {
        ModelCursor<CloudFile> item = null;
        try {
            item = (ModelCursor<CloudFile>) super.getItem(position);
        } catch (CursorIndexOutOfBoundsException ex) {
            ex.getMessage();
        }

        return item;
    }

    /**
     * Matches the two types and keeps separate recycle pools; both pools hold the same layout, but
     * with different name line settings.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Filled by inflateView and kept in the row's tag for reuse on each bind.
     */
    private static class RecycleBinViewHolder {
        CheckableItemLayout checkableLayout;
        TextView nameText;
        TextView sizeText;
        TextView mtimeText;
        ImageView thumbnail;
        ImageButton moreButton;
        TextView remainTimeText;
    }

}
