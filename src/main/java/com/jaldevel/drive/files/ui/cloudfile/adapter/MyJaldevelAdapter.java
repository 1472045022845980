/*
 * Binds rows of cloud files from a database cursor into a pull-to-refresh list, using one of two
 * row layouts chosen by the "setting_full_filename" config flag. newView inflates a layout and
 * attaches a ViewHolder as the view's tag. bindView later reads that tag and fills it from fixed
 * cursor column indices: saved state, size, date or parent-folder location, name, thumbnail or
 * icon, and a collection icon. Subclasses change the behaviour through protected hooks such as
 * setTileText, getSpannableStringBuilder, setViewHolderBackground and isShowFileLocation.
 * notifyHighlight hands in paths whose rows play a colour animation the next time they are bound.
 */
package com.jaldevel.drive.files.ui.cloudfile.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.ui.cloudfile.BaseFileFragment;
import com.jaldevel.drive.files.ui.cloudfile.CursorErrorHandler;
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.ui.widget.CheckableItemLayout;
import com.jaldevel.drive.ui.widget.PullWidgetListView;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.FileSizeFormatter;
import com.torsavio.united.core.os.database.CursorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 返回文件列表Item适配器
 */
public class MyJaldevelAdapter extends CursorAdapter {
    /**
     * Row type for the layout used when the full-filename setting is on. The value is also the
     * index that ListView recycling uses, so both types must stay below getViewTypeCount.
     */
    public static final int TYPE_BROAD_LISTVIEW = 0;
    
    public static final int TYPE_LISTVIEW = 1;
    
    protected final LayoutInflater mInflater;
    
    protected final PullWidgetListView mListView;
    
    /**
     * Shared by the action button of every row. inflateView attaches it when a row is created, so
     * rows inflated before setActionListener is called keep the old value, which may be null.
     */
    protected View.OnClickListener mActionListener;
    
    /**
     * Used only in bindListView, on timestamps that have been converted from seconds to
     * milliseconds.
     */
    protected final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.ENGLISH);
    
    private BaseFileFragment mCurrentFragment;
    
    /**
     * 是否显示名字、评论、公开信息。
     */
    private boolean mIsShowNameInfo;
    
    /**
     * 需要设置提示框标志
     */
    private boolean mNeedShowGuide = false;
    
    /**
     * 需要显示变更标识的文件夹路径
     */
    private List<String> mChangeNotificationPaths = new ArrayList<>();
    
    private final String slashSeparator = "/";
    
    /**
     * Value in dp, converted to pixels on each bind with DeviceInfoUtils.dip2px. It is the start
     * margin of the location label for files and the end margin of the date label.
     */
    private final float marginStart = 8f;
    
    /**
     * highlight file paths
     */
    private ArrayList<String> highLightFilePaths = null;
    
    private static final long HIGHLIGHT_ANIM_DURATION = 1000L;
    /**
     * A repeat count of 1 runs the animator once more after the first pass, so the colour change
     * plays twice, 2000 ms in total.
     */
    private static final int HIGHLIGHT_ANIM_COUNT = 1;
    
    /**
     * constructor
     * @param fragment           - 调用本构造函数的View
     * @param pullWidgetListView - PullToRefresh的Listview
     */
    public MyJaldevelAdapter(BaseFileFragment fragment, PullWidgetListView pullWidgetListView) {
        // The adapter starts with a null cursor and the auto-requery flag off, so rows appear only
        // after a cursor is supplied later, for example through swapCursor or changeCursor.
        super(fragment.getActivity(), null, false);
        
        mCurrentFragment = fragment;
        
        mIsShowNameInfo = false;
        
        mListView = pullWidgetListView;
        mInflater = (LayoutInflater) fragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * 设置列表项的监听器
     */
    public void setActionListener(View.OnClickListener actionListener) {
        // Takes effect only for rows inflated after this call, because the listener is bound in
        // inflateView and not in bindView.
        mActionListener = actionListener;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type. The setting is read from AppConfig on each call, with
        // a default of true, which selects the broad layout.
        return AppConfig.getInstance().getBoolean("setting_full_filename", true)
                ? TYPE_BROAD_LISTVIEW
                : TYPE_LISTVIEW;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // An IllegalStateException raised while reading the cursor, such as one from a closed
        // cursor, goes to CursorErrorHandler together with the fragment, row view and cursor,
        // instead of escaping the list.
        try {
            bindListView(view, cursor);
        } catch (IllegalStateException e) {
            CursorErrorHandler handler = new CursorErrorHandler(mCurrentFragment,
                    view, cursor);
            handler.handle(e);
        }
        
        /**
         * 绑定第一项时重置提示框标志
         */
        if (mNeedShowGuide && cursor.getPosition() == 0) {
            mNeedShowGuide = false;
        }
    }
    
    /**
     * Default background for rows that are not saved. Saved rows get a different resource directly
     * in bindListView.
     */
    protected void setViewHolderBackground(ViewHolder viewHolder) {
        viewHolder.itemLayout.setBackgroundResource(2131558918);
    }
    
    /**
     * 绑定列表的item
     */
    protected void bindListView(View view, Cursor cursor) {
        // The choice mode is pushed into the row on every bind because a recycled row may have
        // been bound under a different mode.
        int choiceMode = mListView.getChoiceMode();
        ((CheckableItemLayout) view).setChoiceMode(choiceMode);
        
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (ListView.CHOICE_MODE_MULTIPLE == choiceMode) {
            // 进入批量模式时，隐藏操作按钮
            viewHolder.actionButton.setVisibility(View.GONE);
        } else {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
        }
        // The cursor position is stored on the button so that the shared click listener can tell
        // which row was tapped.
        viewHolder.actionButton.setTag(cursor.getPosition());
        
        // Column 2 is read as the file id, defaulting to 0 if it cannot be read. Column 3 holds
        // the type value that CloudFileContract.isDirectory tests.
        int fileId = CursorUtils.getIntSafe(cursor, 2, 0);
        boolean isDir = CloudFileContract.isDirectory(cursor.getInt(3));
        boolean isSave = CloudFileDbUtils.isSaved(fileId);
        
        // Saved rows show an empty size, a fixed string resource in the date slot and no location
        // text. The visibility of sizeView is not changed here, so it stays as the recycled view
        // had it.
        if (isSave) {
            viewHolder.itemLayout.setBackgroundResource(2131560047);
            viewHolder.sizeView.setText("");
            viewHolder.dateView.setText(2132280669);
            viewHolder.locationView.setText("");
        } else {
            setViewHolderBackground(viewHolder);
            
            String ret;
            if (isDir) {
                // 是文件夹,隐藏尺寸
                ret = getSizeString(cursor, viewHolder);
            } else {
                // 是文件,显示文件的size
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                // Column 4 holds the raw size, which FileSizeFormatter turns into display text.
                ret = FileSizeFormatter.formatFileSize(cursor.getLong(4));
            }
            viewHolder.sizeView.setText(ret);
            
            // When location is shown, the date text is cleared and the location label shows a
            // prefix string followed by the name of the parent folder.
            if (isShowFileLocation()) {
                viewHolder.dateView.setText(null);
                StringBuilder filePathText = new StringBuilder();
                filePathText.append(mContext.getString(2132280299));
                String filePath = cursor.getString(13);
                // A null path, or a path of one character or less such as "/", gets a fixed
                // resource string instead of a folder name.
                if (filePath == null || filePath.length() <= 1) {
                    filePathText.append(mContext.getString(2132281954));
                } else {
                    // The last character, assumed to be a trailing slash, is dropped, and the text
                    // after the last "/" is kept. For example, "/a/b/" becomes "/a/b", the index
                    // is 2, and the result is "b".
                    String subPath = filePath.substring(0, filePath.length() - 1);
                    int index = subPath.lastIndexOf(slashSeparator);
                    filePathText.append(subPath.substring(index + 1));
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.locationView
                        .getLayoutParams();
                // Files get an 8 dp start margin and folders get 0. The margin is reset on every
                // bind because rows are recycled.
                if (!isDir) {
                    layoutParams.setMarginStart(DeviceInfoUtils.dip2px(mContext, marginStart));
                } else {
                    layoutParams.setMarginStart(0);
                }
                viewHolder.locationView.setLayoutParams(layoutParams);
                viewHolder.locationView.setText(filePathText);
                viewHolder.locationView.setVisibility(View.VISIBLE);
            } else {
                // 设置文件或文件夹的修改日期
                long date = cursor.getLong(6);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.dateView
                        .getLayoutParams();
                layoutParams.setMarginEnd(DeviceInfoUtils.dip2px(mContext, marginStart));
                viewHolder.dateView.setLayoutParams(layoutParams);
                // Column 6 holds seconds, and Date expects milliseconds, so 90 becomes 90000. A
                // value of zero or less clears the date.
                if (date > 0) {
                    viewHolder.dateView.setText(sDateFormat.format(new Date(date * 1000L)));
                } else {
                    viewHolder.dateView.setText(null);
                }
            }
        }
        
        // 设置文件名
        String fileExtension = cursor.getString(10);
        String cloudPath = cursor.getString(9);
        String filename = cursor.getString(11);
        
        // The cloud path (column 9) and the extension (column 10) form the path used for the icon,
        // thumbnail, name, change icon and highlight lookups. Lists passed to notifyHighlight must
        // therefore use this same form.
        String path = FileNameUtils.buildFilePath(cloudPath, fileExtension);
        String name = getName(path, fileExtension);
        
        boolean isCollection = false;
        // A row counts as a collection only when the cursor has a column named
        // "file_is_collection" and column 16 equals 1. The value is read by its fixed index, not
        // by the index of that column.
        if (cursor.getColumnIndex("file_is_collection") >= 0
                && cursor.getInt(16) == 1) {
            isCollection = true;
        }
        
        // 重绘Icon&Thumb
        int fileType = FileNameUtils.getFileIcon(fileExtension, isDir, path);
        // Only image or video files that are not folders load a 48-size thumbnail built from the
        // path and the filename (column 11). Every other row loads the icon for fileType into the
        // same view, so a recycled row always gets a fresh image.
        if (FileType.isImageOrVideo(fileExtension) && !isDir) {
            GlideImageLoader.getInstance().
                    loadThumbnail(new SimpleFileInfo(path, filename),
                            fileType, 0, 0, true, ThumbnailSizeType.THUMBNAIL_SIZE_48, viewHolder.thumbView, null);
        } else {
            GlideImageLoader.getInstance().loadIcon(fileType, viewHolder.thumbView);
        }
        
        if (isCollection) {
            SpannableStringBuilder builder = getSpannableStringBuilder(name, viewHolder.titleView);
            // A null or empty builder leaves the title view untouched. SearchFileAdapter returns
            // null when it has no search text.
            if (!TextUtils.isEmpty(builder)) {
                setTileText(builder, viewHolder.titleView);
            }
        } else {
            setTileText(name, viewHolder.titleView);
        }
        
        // 显示文件夹变更标识
        if (isDir && mChangeNotificationPaths != null && mChangeNotificationPaths.contains(path)) {
            viewHolder.changeIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.changeIcon.setVisibility(View.GONE);
        }
        
        // 判断是否需要展示高亮动画
        if (highLightFilePaths != null && !highLightFilePaths.isEmpty() && highLightFilePaths.contains(path)) {
            highLightFilePaths.remove(path);
            playHighLightAnim(view);
        }
        
    }
    
    /**
     * @return 带图标的标题
     */
    protected SpannableStringBuilder getSpannableStringBuilder(String name, TextView titleView) {
        // Appends the collection icon after two spaces, sized by a dimension resource.
        Resources resources = titleView.getContext().getResources();
        Drawable drawable = resources.getDrawable(2131559301);
        int drawableSize = resources.getDimensionPixelSize(2131427623);
        return SpannableTextUtils.appendIconText(name, "  ", drawable, drawableSize);
    }
    
    /**
     * 处理Item中文件夹的SizeString. 此处采用Gone方法
     */
    private String getSizeString(Cursor cursor, ViewHolder viewHolder) {
        // Folders get an empty size string and a hidden sizeView, whatever mIsShowNameInfo holds.
        String ret;
        
        if (mIsShowNameInfo) {
            ret = "";
            viewHolder.sizeView.setVisibility(View.GONE);
        } else {
            ret = "";
            viewHolder.sizeView.setVisibility(View.GONE);
        }
        
        return ret;
    }
    
    /**
     * Hook for subclasses. This overload sets titles for collection rows, and the String overload
     * below sets all other titles.
     */
    protected void setTileText(SpannableStringBuilder builder, TextView titleView) {
        titleView.setText(builder);
    }
    
    protected void setTileText(String name, TextView titleView) {
        titleView.setText(name);
    }
    
    /**
     * 创建listview 的Item
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The type comes from getItemViewType, so each new view matches the type that ListView
        // will later recycle it under.
        int viewType = getItemViewType(cursor.getPosition());
        if (viewType == TYPE_BROAD_LISTVIEW) {
            return inflateView(parent, true);
        } else if (viewType == TYPE_LISTVIEW) {
            return inflateView(parent, false);
        }
        // Not reached, because getItemViewType returns only the two values above.
        throw new IllegalArgumentException(" ");
    }
    
    /**
     * The ViewHolder constructor stores itself as the view's tag, which bindListView relies on.
     * The current action listener is bound once, here.
     */
    protected View inflateView(ViewGroup parent, boolean isBroadView) {
        View view = initItemView(parent, isBroadView);
        ViewHolder viewsHoder = new ViewHolder(view);
        viewsHoder.actionButton.setOnClickListener(mActionListener);
        return view;
    }
    
    public View initItemView(ViewGroup parent, boolean isBroadView) {
        return isBroadView
                ? mInflater.inflate(2131952068, parent, false)
                : mInflater.inflate(2131952078, parent, false);
    }
    
    /**
     * 处理目录或者文件名称
     */
    protected String getName(String path, String fileExtension) {
        // The path is passed through buildFilePath again with the extension, and getDisplayName
        // then produces the text that is shown.
        String shorName = FileNameUtils.buildFilePath(path, fileExtension);
        return FileNameUtils.getDisplayName(shorName, fileExtension);
    }
    
    /**
     * 列表项的ViewHolder
     */
    public static class ViewHolder {
        public CheckableItemLayout itemLayout;
        
        public TextView titleView;
        
        public TextView sizeView;
        
        public TextView dateView;
        
        public ImageView thumbView;
        
        public ImageView iconView;
        
        public ImageView selectIcon;
        
        public ImageButton actionButton;
        
        public ImageView changeIcon;
        
        public TextView locationView;
        
        /**
         * Looks up each child once per inflated view. findViewById returns null for an id that the
         * layout lacks, and the field then stays null.
         */
        public ViewHolder(View view) {
            itemLayout = (CheckableItemLayout) view.findViewById(2131689967);
            titleView = (TextView) view.findViewById(2131692031);
            sizeView = (TextView) view.findViewById(2131690407);
            dateView = (TextView) view.findViewById(2131691836);
            thumbView = (ImageView) view.findViewById(2131690611);
            iconView = (ImageView) view.findViewById(2131690610);
            selectIcon = (ImageView) view.findViewById(2131689730);// 选中效果
            actionButton = view.findViewById(android.R.id.button1);
            changeIcon = (ImageView) view.findViewById(2131691435);
            locationView = (TextView) view.findViewById(2131690399);
            view.setTag(this);
        }
    }
    
    @Override
    public CloudFileCursor<CloudFile> getItem(int arg0) {
        // Assumes that the cursor given to this adapter is a CloudFileCursor. Any other cursor
        // type fails this cast.
        return (CloudFileCursor<CloudFile>) super.getItem(arg0);
    }
    
    @Override
    public CloudFileCursor<CloudFile> getCursor() {
        return (CloudFileCursor<CloudFile>) super.getCursor();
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
    
    /**
     * Read only by getSizeString.
     */
    public void setNameInfoVisible(boolean visible) {
        mIsShowNameInfo = visible;
    }
    
    /**
     * Hook for subclasses. The base adapter always shows the date instead of the location.
     */
    protected boolean isShowFileLocation() {
        return false;
    }
    
    /**
     * 需要高亮的文件路径列表
     *
     * @param filePaths filePaths
     */
    public void notifyHighlight(ArrayList<String> filePaths) {
        // The list is kept by reference and changed as rows animate. notifyDataSetChanged rebinds
        // the visible rows so that matching ones can play at once.
        highLightFilePaths = filePaths;
        notifyDataSetChanged();
    }
    
    /**
     * 执行文件高亮动画
     *
     * @param view view
     */
    private void playHighLightAnim(View view) {
        // The original background is saved first, because animating "backgroundColor" calls
        // setBackgroundColor and replaces the drawable. The end listener puts the drawable back.
        final Drawable drawable = view.getBackground();
        Context context = view.getContext();
        int endColor = context.getResources().getColor(2131362218);
        int startColor = context.getResources().getColor(2131362870);
        ObjectAnimator colorAnimator = ObjectAnimator.ofArgb(view, "backgroundColor",
                                startColor, endColor).
                setDuration(HIGHLIGHT_ANIM_DURATION);
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackground(drawable);
            }
        });
        colorAnimator.setRepeatCount(HIGHLIGHT_ANIM_COUNT);
        colorAnimator.start();
    }
}
