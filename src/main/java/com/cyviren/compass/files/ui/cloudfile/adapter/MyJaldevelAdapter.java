/*
 * Binds cloud-file cursor rows into list items for a PullWidgetListView. newView inflates one of
 * two layouts, chosen by the "setting_full_filename" config flag, and inflateView wraps the result
 * in an ItemViewHolder stored as the view's tag. bindView then reads fixed cursor column indices
 * to fill the name, size, time or location, thumbnail, star icon and change badge. Subclasses
 * shape the result through the protected hooks isShowFileLocation, getSpannableStringBuilder,
 * setTileText and setViewHolderBackground. notifyHighlight hands in paths whose rows flash once
 * when next bound. setActionListener must be called before rows are inflated, because the listener
 * is attached only at inflation.
 */
package com.cyviren.compass.files.ui.cloudfile.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.CursorAdapter;

import com.valnetec.drive.R;
import com.jaldevel.drive.base.imageloader.SimpleFileInfo;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.system.ClipboardUtils;
import com.torsavio.united.core.os.cursor.CursorExtKt;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.files.ui.cloudfile.BaseFileFragment;
import com.cyviren.compass.files.ui.cloudfile.ExceptionContextHelper;
import com.cyviren.compass.ui.widget.CheckableItemLayout;
import com.cyviren.compass.ui.widget.PullWidgetListView;
import com.cyviren.compass.util.FileSizeFormatter;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyJaldevelAdapter extends CursorAdapter {
    /**
     * View-type values returned by getItemViewType; they must stay 0 and 1 because
     * getViewTypeCount reports 2, and ListView expects every type to be below that count.
     */
    public static final int TYPE_BROAD_LISTVIEW = 0;
    public static final int TYPE_LISTVIEW = 1;
    /**
     * One pass of the highlight fade lasts 1000 ms; with a repeat count of 1 the animation runs
     * twice, so about 2 seconds in all.
     */
    private static final long HIGHLIGHT_ANIM_DURATION = 1000L;
    private static final int HIGHLIGHT_ANIM_COUNT = 1;
    protected final PullWidgetListView mListView;
    protected final LayoutInflater mInflater;
    /**
     * Formats server mtimes, which the cursor holds in seconds; the fixed English locale keeps the
     * output the same whatever the device locale.
     */
    @SuppressLint("SimpleDateFormat")
    protected final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.ENGLISH);
    private final String slashSeparator = "/";
    /**
     * Gap in dp, converted to pixels with DeviceInfoUtils.dipToPx each time it is applied.
     */
    private final float marginStart = 8f;
    protected View.OnClickListener mActionListener;
    private BaseFileFragment mCurrentFragment;
    private boolean mIsShowNameInfo;
    private boolean mNeedShowGuide = false;
    /**
     * Directory paths, as server path joined with name, that show the new-change badge;
     * bindListView only reads this list.
     */
    private List<String> mChangeNotificationPaths = new ArrayList<>();
    /**
     * Paths still waiting to flash; bindListView removes each one as its row is bound, so a path
     * plays its highlight only once. Null until notifyHighlight is called.
     */
    private ArrayList<String> highLightFilePaths = null;

    public MyJaldevelAdapter(BaseFileFragment fragment, PullWidgetListView aListView) {
        // Starts with no cursor and no auto-requery, so rows appear only after a cursor is handed
        // in from outside.
        super(fragment.getActivity(), null, false);

        mCurrentFragment = fragment;
        mIsShowNameInfo = false;
        mListView = aListView;

        mInflater = (LayoutInflater) mCurrentFragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Nullable
    private String getSizeString(@NonNull final Cursor cursor, @NonNull final ItemViewHolder viewHolder) {
        // Directories get no size text: in both branches the size view is hidden and an empty
        // string returned, whatever mIsShowNameInfo holds.
        if (mIsShowNameInfo) {
            viewHolder.sizeText.setVisibility(View.GONE);
            return "";
        } else {
            // 文件夹不显示size
            viewHolder.sizeText.setVisibility(View.GONE);
            return "";
        }
    }

    private void playHighLightAnim(View view) {
        // The current background is saved because animating "backgroundColor" replaces it with a
        // plain color; onAnimationEnd puts the saved drawable back.
        Drawable background = view.getBackground();
        int startColor = view.getContext().getResources().getColor(R.color.color_F1F3F8);
        // Fades from white to the light gray color_F1F3F8, then repeats once.
        ObjectAnimator animator = ObjectAnimator.ofArgb(view, "backgroundColor",
                view.getContext().getResources().getColor(R.color.white), startColor).
                setDuration(HIGHLIGHT_ANIM_DURATION);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackground(background);
            }
        });

        animator.setRepeatCount(HIGHLIGHT_ANIM_COUNT);
        animator.start();
    }

    protected void bindListView(View view, Cursor cursor) {
        // Views are recycled, so the choice mode and the more button's visibility are set on every
        // bind rather than once at inflation; in multiple-choice mode the button is hidden.
        int choiceMode = mListView.getChoiceMode();
        CheckableItemLayout checkableLayout = (CheckableItemLayout) view;
        checkableLayout.setChoiceMode(choiceMode);
        ItemViewHolder holder = (ItemViewHolder) view.getTag();

        if (AbsListView.CHOICE_MODE_MULTIPLE == choiceMode) {
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
        }

        // One listener serves every row's button, so it reads the row position from this tag.
        holder.moreButton.setTag(cursor.getPosition());

        // Column 2 is the file state, read with a default of 0, and column 3 the type that tells
        // directories from files.
        int fileState = CursorExtKt.getIntOrDefault(cursor, 2, 0);
        boolean isDir = CloudFileContract.isDirectoryType(cursor.getInt(3));
        boolean isdeleted = CloudFileDao.isDeletedState(fileState);
        String sizeText;
        // Deleted rows get the delete background, no size, a fixed string in the time field and an
        // empty location.
        if (isdeleted) {
            holder.checkableLayout.setBackgroundResource(R.drawable.list_item_white_delete_background);

            sizeText = "";
            holder.sizeText.setText(sizeText);
            holder.mtimeText.setText(2132280780);
            holder.locationText.setText("");
        } else {
            setViewHolderBackground(holder);
            if (isDir) {
                sizeText = getSizeString(cursor, holder);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
                // Column 4 holds the byte size, formatted for display.
                sizeText = FileSizeFormatter.formatFileSize(cursor.getLong(4));
            }
            holder.sizeText.setText(sizeText);

            // With file location on, the time is cleared and the location line shows a prefix
            // string plus the parent folder name.
            if (isShowFileLocation()) {
                holder.mtimeText.setText(null);
                StringBuilder locationStr = new StringBuilder();
                locationStr.append(mContext.getString(2132280407));
                String path = cursor.getString(13);
                // The path from column 13 is taken to end in a slash: dropping the last character
                // and keeping what follows the final slash turns "/docs/work/" into "/docs/work"
                // and then "work". A null path, or one of length 0 or 1 such as "/", gets a fixed
                // string instead.
                if (path != null && path.length() > 1) {
                    String parentPath = path.substring(0, path.length() - 1);
                    String parentName = parentPath.substring(parentPath.lastIndexOf(slashSeparator) + 1);
                    locationStr.append(parentName);
                } else {
                    locationStr.append(mContext.getString(2132282077));
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.locationText.getLayoutParams();
                // Files show a size before the location, so they get the 8 dp gap; directories
                // have their size hidden and start at 0.
                if (!isDir) {
                    layoutParams.setMarginStart(DeviceInfoUtils.dipToPx(mContext, marginStart));
                } else {
                    layoutParams.setMarginStart(0);
                }
                holder.locationText.setLayoutParams(layoutParams);
                holder.locationText.setText(locationStr);
                holder.locationText.setVisibility(View.VISIBLE);
            } else {
                // Column 6 is mtime in seconds, multiplied by 1000 for Date's milliseconds; a
                // value of 0 or less clears the text instead of printing the epoch.
                long mtime = cursor.getLong(6);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mtimeText.getLayoutParams();
                layoutParams.setMarginEnd(DeviceInfoUtils.dipToPx(mContext, marginStart));
                holder.mtimeText.setLayoutParams(layoutParams);

                if (mtime > 0) {
                    holder.mtimeText.setText(sDateFormat.format(new Date(mtime * 1000)));
                } else {
                    holder.mtimeText.setText(null);
                }
            }

        }

        // Column 10 is the server file name and column 9 its server path; joined, they form
        // relpath, the key matched against the badge and highlight lists.
        final String serverFileName = cursor.getString(10);
        final String serverPath = cursor.getString(9);
        final String relpath = PathUtils.joinPath(serverPath, serverFileName);
        final String displayName = getName(relpath, serverFileName);

        // The column-name check makes sure the cursor carries the collection column before the
        // fixed index 16 is read; without that column the row counts as not starred.
        boolean isStar = cursor.getColumnIndex("file_is_collection") >= 0 && cursor.getInt(16) == 1;
        String thumbUrl = cursor.getString(11);
        int defaultRes = PathUtils.getFileIconResId(serverFileName, isDir, relpath);
        // Only non-directory images and videos load a 48-size thumbnail from the URL in column 11,
        // with the type icon as fallback; every other row shows just the icon resource.
        if (FileType.isImageOrVideo(serverFileName) && !isDir) {
            GlideImageLoader.getInstance().loadThumbnail(new SimpleFileInfo(relpath, thumbUrl), defaultRes,
                    0, 0, true, ThumbnailSizeType.THUMBNAIL_SIZE_48, holder.thumbnail, null);
        } else {
            GlideImageLoader.getInstance().loadResourceImage(defaultRes, holder.thumbnail);
        }

        // Starred rows get a name with the collect icon appended; if the hook returns null or
        // empty text, the name view is left as it was.
        if (isStar) {
            SpannableStringBuilder iconSpannableItemName = getSpannableStringBuilder(displayName, holder.nameText);
            if (!android.text.TextUtils.isEmpty(iconSpannableItemName)) {
                setTileText(iconSpannableItemName, holder.nameText);
            }
        } else {
            setTileText(displayName, holder.nameText);
        }

        if (isDir && mChangeNotificationPaths != null
                && mChangeNotificationPaths.contains(relpath)) {
            holder.newChangeBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newChangeBadge.setVisibility(View.GONE);
        }

        // The path is removed before the animation plays, so later rebinds of the same row, for
        // example on scroll, do not flash again.
        if (highLightFilePaths != null && !highLightFilePaths.isEmpty()) {
            if (highLightFilePaths.contains(relpath)) {
                highLightFilePaths.remove(relpath);
                playHighLightAnim(view);
            }
        }

    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // An IllegalStateException from binding is handed to ExceptionContextHelper together with
        // the fragment, view and cursor of the failing row.
        try {
            bindListView(view, cursor);
        } catch (IllegalStateException ex) {
            new ExceptionContextHelper(mCurrentFragment, view, cursor)
                    .rethrowWithContext(ex);
        }

        if (mNeedShowGuide && cursor.getPosition() == 0) {
            mNeedShowGuide = false;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The flag defaults to true, which gives the broad layout; at any one time every position
        // gets the same type.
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
     * Builds the name followed by two spaces and the collect icon, sized with the 6 dp dimension
     * passed to ClipboardUtils.createWithIcon.
     */
    protected SpannableStringBuilder getSpannableStringBuilder(String text, TextView textView) {
        Resources resources = textView.getContext().getResources();
        return ClipboardUtils.createWithIcon(text, "  ",
                resources.getDrawable(R.drawable.file_icon_collect),
                resources.getDimensionPixelSize(R.dimen.dimen_6dp));
    }

    /**
     * Off in the base adapter, so rows show the mtime; subclasses override it to show the parent
     * folder instead.
     */
    protected boolean isShowFileLocation() {
        return false;
    }

    /**
     * The listener is attached once per inflated view, so rows created before setActionListener
     * keep whatever listener was current then, possibly null.
     */
    protected View inflateView(ViewGroup parent, boolean isWideMode) {
        View view = initItemView(parent, isWideMode);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        viewHolder.moreButton.setOnClickListener(mActionListener);

        return view;
    }

    public View initItemView(ViewGroup parent, boolean isWideMode) {
        if (isWideMode) {
            return mInflater.inflate(R.layout.item_broad_filelist, parent, false);
        } else {
            return mInflater.inflate(R.layout.item_filelist, parent, false);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The default branch throws, though getItemViewType only returns the two handled values.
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

    /**
     * Keeps the caller's list itself, not a copy, and bindListView removes paths from it as rows
     * are bound; notifyDataSetChanged triggers the rebinding that plays the animations.
     */
    public void notifyHighlight(ArrayList<String> filePathList) {
        highLightFilePaths = filePathList;
        notifyDataSetChanged();
    }

    public void setActionListener(View.OnClickListener listener) {
        mActionListener = listener;
    }

    public void setNameInfoVisible(boolean visible) {
        mIsShowNameInfo = visible;
    }

    /**
     * Matches the two values getItemViewType can return, so ListView keeps separate recycle pools
     * for the two layouts.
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
     * Casts the held cursor; a cursor that is not a ModelCursor makes this throw
     * ClassCastException.
     */
    @Override
    public ModelCursor<CloudFile> getCursor() {
        return (ModelCursor<CloudFile>) super.getCursor();
    }

    /**
     * CursorAdapter returns its own cursor moved to position, so each call yields the same shared
     * cursor object, not a per-row copy.
     */
    @Override
    public ModelCursor<CloudFile> getItem(int position) {
        return (ModelCursor<CloudFile>) super.getItem(position);
    }

    /**
     * Hook that subclasses override to restyle the plain name.
     */
    protected void setTileText(String text, TextView textView) {
        textView.setText(text);
    }

    protected void setTileText(SpannableStringBuilder spannable, TextView tv) {
        tv.setText(spannable);
    }

    protected void setViewHolderBackground(ItemViewHolder holder) {
        holder.checkableLayout.setBackgroundResource(R.drawable.bg_dn_file_list_item); // 确保在不同背景颜色的delete状态下复用背景问题
    }

    /**
     * Looks up each child view once per inflated row and stores itself as the view's tag, which
     * bindListView reads back.
     */
    public static class ItemViewHolder {
        public CheckableItemLayout checkableLayout;
        public TextView nameText;
        public TextView sizeText;
        public TextView mtimeText;
        public ImageView thumbnail;
        public ImageView iconImage;
        /**
         * 用于图像badge展示
         */
        public ImageView badgeImage;
        public ImageButton moreButton;
        public ImageView newChangeBadge;
        public TextView locationText;

        public ItemViewHolder(View view) {
            checkableLayout = (CheckableItemLayout) view.findViewById(R.id.checkable_layout);
            nameText = (TextView) view.findViewById(R.id.text1);
            sizeText = (TextView) view.findViewById(R.id.filesize);
            mtimeText = (TextView) view.findViewById(R.id.server_mtime);
            thumbnail = (ImageView) view.findViewById(R.id.image2);
            iconImage = (ImageView) view.findViewById(R.id.image1);
            badgeImage = (ImageView) view.findViewById(R.id.badge);
            moreButton = (ImageButton) view.findViewById(android.R.id.button1);
            newChangeBadge = (ImageView) view.findViewById(R.id.new_change);
            locationText = (TextView) view.findViewById(R.id.file_location);
            view.setTag(this);
        }

        // The same views under the names the offline file list uses.
        public ImageView getThumbnailView() {
            return thumbnail;
        }

        public ImageView getFolderThumbnailView() {
            return iconImage;
        }

        public ImageView getBadgeView() {
            return badgeImage;
        }

        public ImageButton getActionImageButton() {
            return moreButton;
        }

        public TextView getFileSizeView() {
            return sizeText;
        }

    }

}
