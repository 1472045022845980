/*
 * Binds recycle-bin rows from a cursor into a pull-to-refresh list. newView picks one of two row
 * types from the "setting_full_filename" flag, but both inflate the same layout and differ only in
 * how many lines the title may use. A RecycleBinViewHolder is stored as the view's tag and read
 * back in bindListView. Each bind fills in the size (hidden for folders), the modification date,
 * the days left before deletion, the display name, and either a thumbnail loaded from a URL or an
 * icon for the file type. getItem returns null instead of throwing when the position is outside
 * the cursor.
 */
package com.jaldevel.drive.files.ui.cloudfile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.ui.cloudfile.RecycleBinAllFragment;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.CheckableItemLayout;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.FileSizeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 移动回收站列表数据适配器
 */
public class RecycleBinAdapter extends CursorAdapter {
    
    private static final String TAG = "RecycleBinAdapter";
    
    private static final int TYPE_BROAD_LISTVIEW = 0;
    
    private static final int TYPE_LISTVIEW = 1;
    
    protected final LayoutInflater mInflater;
    
    // PullToRefresh列表
    protected final PullWidgetListView mListView;
    
    /**
     * Attached to each action button in inflateView, so it must be set before rows are created.
     */
    protected View.OnClickListener mActionListener;
    
    /**
     * Unlike MyJaldevelAdapter, this formatter uses the device default locale.
     */
    protected final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    
    private RecycleBinAllFragment mCurrentFragment;
    
    /**
     * constructor function
     * @param fragment           view contained this adapter
     * @param pullWidgetListView listviewpull refresh listview, the view place this adapter
     */
    public RecycleBinAdapter(RecycleBinAllFragment fragment, PullWidgetListView pullWidgetListView) {
        // Starts with no cursor and with auto-requery off, so data must be supplied later.
        super(fragment.getActivity(), null, false);
        
        this.mCurrentFragment = fragment;
        
        this.mListView = pullWidgetListView;
        mInflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * 设置列表项的监听器
     */
    public void setActionListener(View.OnClickListener actionListener) {
        this.mActionListener = actionListener;
    }
    
    /**
     * 获得选项的类别号
     */
    @Override
    public int getItemViewType(int position) {
        // The same type for every position, read from AppConfig on each call with a default of
        // true.
        return AppConfig.getInstance().getBoolean("setting_full_filename", true)
                ? TYPE_BROAD_LISTVIEW
                : TYPE_LISTVIEW;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindListView(view, cursor);
    }
    
    /**
     * @param viewRoot 每项根view
     * @param cursor   此项对应的Cursor
     */
    protected void bindListView(View viewRoot, Cursor cursor) {
        int choiceMode = mListView.getChoiceMode();
        ((CheckableItemLayout) viewRoot).setChoiceMode(choiceMode);
        
        // The tag was set in inflateView, so every view passed in here must come from newView.
        RecycleBinViewHolder viewHolder = (RecycleBinViewHolder) viewRoot.getTag();
        if (ListView.CHOICE_MODE_MULTIPLE == choiceMode) {
            // 进入批量模式时，隐藏操作按钮
            viewHolder.actionButton.setVisibility(View.GONE);
        } else {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
        }
        
        // The row position is stored so that the shared action listener can tell which cursor row
        // was tapped.
        viewHolder.actionButton.setTag(cursor.getPosition());
        
        // Column 2 is read directly as the file id, and column 3 holds the type value that
        // CloudFileContract.isDirectory tests.
        int fileId = cursor.getInt(2);
        boolean isDir = CloudFileContract.isDirectory(cursor.getInt(3));
        boolean isSave = CloudFileDbUtils.isSaved(fileId);
        // Saved rows get their own background, an empty size and a fixed string resource in the
        // date slot.
        if (isSave) {
            viewHolder.itemLayout.setBackgroundResource(2131361920);
            viewHolder.sizeView.setText("");
            viewHolder.dateView.setText(2132280669);
        } else {
            
            viewHolder.itemLayout.setBackgroundResource(2131560048);
            String ret = "";
            // Folders hide the size and pass an empty string. Files show column 4 formatted by
            // FileSizeFormatter.
            if (isDir) {
                viewHolder.sizeView.setVisibility(View.GONE);
                
            } else {
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                ret = FileSizeFormatter.formatFileSize(cursor.getLong(4));
            }
            viewHolder.sizeView.setText(ret);
            
            // 设置文件或文件夹的修改日期
            long date = cursor.getLong(6);
            // Column 6 is in seconds and is multiplied by 1000 for Date. Zero or less clears the
            // date.
            if (date > 0) {
                viewHolder.dateView.setText(sDateFormat.format(new Date(date * 1000L)));
            } else {
                viewHolder.dateView.setText(null);
            }
            
            // Column 17 counts the days left. The value 5 or less selects one colour and anything
            // larger selects the other, so 3 and 0 share a colour while 6 does not.
            int deleteLeft = cursor.getInt(17);
            if (deleteLeft <= 5) {
                viewHolder.expireView.setTextColor(mContext.getResources().getColor(
                        2131362742));
            } else {
                viewHolder.expireView.setTextColor(mContext.getResources().getColor(
                        2131362486));
            }
            // Zero or less shows a fixed string. A positive count is formatted into another
            // string, so 3 yields that string filled with 3.
            if (deleteLeft <= 0) {
                viewHolder.expireView.setText(mContext.getString(2132281864));
            } else {
                viewHolder.expireView.setText(mContext.getString(2132281862,
                        deleteLeft));
            }
        }
        // 设置文件名
        String extension = cursor.getString(10);
        String path = cursor.getString(9);
        // The cloud path (column 9) and the extension build the path that is used for the name,
        // the icon and the log line.
        String pathNew = FileNameUtils.buildFilePath(path, extension);
        
        String name = getName(pathNew, extension);
        viewHolder.titleView.setText(name);
        // Logs the built path on every bind.
        DebugLog.d(TAG, "path = " + pathNew);
        
        // 重绘Icon&Thumb
        
        int fileType = FileNameUtils.getFileIconResId(extension, isDir, pathNew);
        if (FileType.isImageOrVideo(extension) && !isDir) {
            // Column 15 holds a thumbnail URL, which is loaded with a cache key derived from it.
            String path2 = cursor.getString(15);
            String imgId = getThumbCacheKey(path2);
            GlideImageLoader.getInstance().
                    loadThumbnailByUrl(path2, imgId, fileType, 0, 0, true, viewHolder.thumbView, null);
        } else {
            GlideImageLoader.getInstance().loadIcon(fileType, viewHolder.thumbView);
        }
        
    }
    
    /**
     * Builds a cache key from the text between "fid=" and the next "&", followed by "c96_u96". For
     * example, "u?fid=42&s=1" gives index 2, substring(6, 8) is "42", and the key is "42c96_u96".
     */
    private String getThumbCacheKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int fidIndex = url.indexOf("fid=");
        int endIndex = url.indexOf("&", fidIndex);
        String imgId = url;
        // If "fid=" is missing or sits at index 0, or no "&" follows it, the URL itself is the
        // key. Null or empty input is returned unchanged.
        if (fidIndex > 0 && endIndex > 0) {
            imgId = url.substring(fidIndex + 4, endIndex) + "c96_u96";
        }
        return imgId;
    }
    
    /**
     * 创建listview 的Item
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int viewType = getItemViewType(cursor.getPosition());
        if (viewType == TYPE_BROAD_LISTVIEW) {
            return inflateView(parent, true);
        } else if (viewType == TYPE_LISTVIEW) {
            return inflateView(parent, false);
        }
        throw new IllegalArgumentException(" ");
    }
    
    
    protected View inflateView(ViewGroup parent, boolean isBroadView) {
        // One layout serves both row types. Only the title's line settings differ below.
        int layoutRes = 2131952392;
        
        View view = mInflater.inflate(layoutRes, parent, false);
        
        RecycleBinViewHolder viewsHolder = new RecycleBinViewHolder();
        viewsHolder.itemLayout = (CheckableItemLayout) view.findViewById(2131689967);
        viewsHolder.titleView = (TextView) view.findViewById(2131692031);
        // The broad type lets the title wrap to three lines, and the other type keeps it on one
        // line.
        if (isBroadView) {
            viewsHolder.titleView.setMaxLines(3);
        } else {
            viewsHolder.titleView.setSingleLine(true);
        }
        viewsHolder.sizeView = (TextView) view.findViewById(2131690407);
        viewsHolder.dateView = (TextView) view.findViewById(2131691836);
        viewsHolder.thumbView = (ImageView) view.findViewById(2131690610);
        viewsHolder.actionButton = (ImageButton) view.findViewById(android.R.id.button1);
        viewsHolder.expireView = (TextView) view.findViewById(2131691643);
        
        // The listener is bound once, when the row is created, and the holder becomes the tag that
        // bindListView reads.
        viewsHolder.actionButton.setOnClickListener(mActionListener);
        view.setTag(viewsHolder);
        return view;
    }
    
    /**
     * 处理目录或者文件名称
     */
    protected String getName(String path, String extension) {
        String shorName = FileNameUtils.buildFilePath(path, extension);
        return FileNameUtils.getDisplayName(shorName, extension);
    }
    
    @Override
    public CloudFileCursor<CloudFile> getItem(int arg0) {
        // A position outside the cursor is logged and yields null, so callers must check for null.
        try {
            return (CloudFileCursor<CloudFile>) super.getItem(arg0);
        } catch (CursorIndexOutOfBoundsException e) {
            DebugLog.e(TAG, e.getMessage());
            return null;
        }
    }
    
    @Override
    public CloudFileCursor<CloudFile> getCursor() {
        // Assumes that the cursor supplied is a CloudFileCursor. Any other type fails this cast.
        return (CloudFileCursor<CloudFile>) super.getCursor();
    }
    
    /**
     * Filled only by inflateView. actionButton carries the row position that bindListView sets on
     * it.
     */
    private static class RecycleBinViewHolder {
        CheckableItemLayout itemLayout;
        
        TextView titleView;
        
        TextView sizeView;
        
        TextView dateView;
        
        ImageView thumbView;
        
        ImageButton actionButton;
        
        TextView expireView;
    }
    
    @Override
    public int getViewTypeCount() {
        // Must match the two values that getItemViewType can return.
        return 2;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
}
