/*
 * Shows a directory path as a row of tappable breadcrumb items inside a horizontal scroller, one
 * item per level. refreshViews splits a local path string, inserting a storage-volume item when
 * both storages exist, and reports taps to FolderItemClickListener with each level's path.
 * refreshViewsFromFile walks a CloudFile's path upward and reports taps to
 * CloudFolderItemClickListener with a CloudFile. Both collect views in childViews, then add them
 * to mLinearFolder with the current folder unstyled and the first item padded on both sides. The
 * setters only take effect on the next refresh.
 */
package com.jaldevel.drive.files.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.storage.DeviceStorageManager;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.localfile.baseui.FolderItemClickListener;
import com.jaldevel.drive.ui.widget.CustomHorizontalScrollView;
import com.jaldevel.drive.ui.widget.CustomLinearLayout;

import java.util.ArrayList;

/**
 * 文件浏览器目录路径控件
 */
public class FSFolderPathLayout extends RelativeLayout implements CustomHorizontalScrollView.OverScrolledListenner,
        CustomLinearLayout.Fling2RightListenner {

    /**
     * Names and paths of the segments after the root and volume items; only refreshViews fills
     * them.
     */
    private final ArrayList<String> pathNames = new ArrayList<String>();

    /**
     * Item views of the current refresh in build order, cleared at the start of each refresh.
     */
    private final ArrayList<View> childViews = new ArrayList<View>();

    private final ArrayList<String> paths = new ArrayList<String>();

    /**
     * Path the first item and pathOverBtn lead to. Each refresh resets it to "/" unless in the
     * safe box, and refreshViews moves it to the extra storage path when that storage becomes the
     * root.
     */
    private String rootDir = "/";

    /**
     * When true, /apps folders keep their raw names and rootDir is left as set.
     */
    private boolean mIsInSafeBox = false;

    private CustomLinearLayout mLinearFolder;

    private final Context mContext;

    private ImageButton pathOverBtn;

    private final LayoutInflater inflater;

    private static final String TAG = "FolderPathLayout";

    private FolderItemClickListener mFolderItemClickListener;

    private boolean mNeedRootDir = true;

    /**
     * String resource for the first item's label.
     */
    private int mFirstItemTextResId = R.string.album_child_photo;

    /**
     * PICK_CLOUD_FILE selects the fs_path_loc drawables; any other value uses the
     * speed_path_header ones.
     */
    private int mFolderType = 0;

    private static final int PICK_CLOUD_FILE = 1111;

    private DeviceStorageManager mDeviceStorageManager =
            DeviceStorageManager.getInstance(BaseApplication.getApp());

    private CustomHorizontalScrollView mHorizontalScrollView;

    private CloudFolderItemClickListener mCloudFolderItemClickListener;

    public FSFolderPathLayout(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public FSFolderPathLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setFolderItemClickListener(FolderItemClickListener folderItemClickListener) {
        mFolderItemClickListener = folderItemClickListener;
    }

    /**
     * 是否处于safe box中
     * @param inSafeBox
     */
    public void setmIsInSafeBox(boolean inSafeBox) {
        mIsInSafeBox = inSafeBox;
    }

    /**
     * <p>
     * 设置第一个路径部分的item文案
     */
    public void setFirstItemText(int resId) {
        mFirstItemTextResId = resId;
    }

    /**
     * 保存文件浏览选择n类型
     */
    public void setFloderType(int type) {
        mFolderType = type;
    }

    public void setNeedRootDir(boolean needRootDir) {
        mNeedRootDir = needRootDir;
    }

    /**
     * Builds the breadcrumb for a cloud directory from the deepest folder up to the top-level one,
     * then adds the root last, so addItemViewRevers shows them root first. Null files,
     * non-directories and empty paths leave the old items in place. Example, if the separator is
     * "/": "/x/y" yields items for "/x/y" and "/x", then the root.
     */
    public void refreshViewsFromFile(CloudFile file) {
        if (file != null && !TextUtils.isEmpty(file.getFilePath()) && file.isDir()) {
            String path = file.getFilePath();
            childViews.clear();
            mLinearFolder.removeAllViews();
            while (!path.equals(FileNameUtils.SEPARATOR)) {
                CloudFile item = new CloudFile(path);
                if (!mIsInSafeBox) {
                    if ("/apps".equals(path) || path.equalsIgnoreCase("/apps" + FileNameUtils.SEPARATOR)) {
                        item.filename = mContext.getResources().getString(R.string.cloud_dir_my_app);
                    } else if ("/apps/album".equals(path) || path.equalsIgnoreCase("/apps/album" + FileNameUtils.SEPARATOR)) {
                        item.filename = mContext.getResources().getString(
                                R.string.cloud_dir_my_album);
                    }
                }
                View v = inflateFolderItemView(item);
                childViews.add(v);
                // Searching from length - 2 skips a trailing separator. An index of 0 means a
                // top-level folder was just added, so the walk stops.
                int index = path.lastIndexOf(FileNameUtils.SEPARATOR, path.length() - 2);
                if (index > 0) {
                    path = path.substring(0, index);
                } else {
                    break;
                }
            }

            // The root item is added only when setNeedRootDir has not turned it off, and it is
            // labelled from setFirstItemText.
            if (mNeedRootDir) {
                if (!mIsInSafeBox) {
                    rootDir = "/";
                }
                CloudFile item = new CloudFile(rootDir);
                item.filename = getResources().getString(mFirstItemTextResId);
                View v = inflateFolderItemView(item);
                childViews.add(v);
            }
            addItemViewRevers();
        }
    }

    /**
     * Rebuilds the breadcrumb for a local absolute path; empty paths and paths not starting with
     * the separator keep the old items.
     */
    public void refreshViews(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith(FileNameUtils.SEPARATOR)) {
            return;
        }
        pathNames.clear();
        paths.clear();
        childViews.clear();
        mLinearFolder.removeAllViews();

        if (!mIsInSafeBox) {
            rootDir = "/";
        }
        String name = getResources().getString(mFirstItemTextResId);

        boolean useExtraStorage = false;
        int beginIdx = -1;
        // With main storage ready and an extra storage present, an item for whichever storage
        // holds the path follows the root item. Otherwise a path inside the extra storage makes
        // that storage the root itself.
        if (mDeviceStorageManager.isMainStorageReady() && mDeviceStorageManager.hasExtraStorage()) {
            useExtraStorage = true;
        } else {
            String extraStorePath = mDeviceStorageManager.getExtraStoragePath();
            if (extraStorePath != null && path.startsWith(extraStorePath)) {
                rootDir = extraStorePath;
                beginIdx = extraStorePath.length();
            }
        }
        // The trailing separator lets the loop below close the last segment, which would otherwise
        // be dropped.
        if (!path.endsWith(FileNameUtils.SEPARATOR)) {
            path += FileNameUtils.SEPARATOR;
        }

        View v = inflateFolderItemView(name, rootDir);
        childViews.add(v);
        if (useExtraStorage) {
            String extraStorePath = mDeviceStorageManager.getExtraStoragePath();
            String mainStorePath = mDeviceStorageManager.getMainStoragePath();
            if (extraStorePath != null && path.startsWith(extraStorePath + FileNameUtils.SEPARATOR)) {
                beginIdx = extraStorePath.length();
                v = inflateFolderItemView(FileNameUtils.getFileName(extraStorePath), extraStorePath);
                childViews.add(v);
            } else if (mainStorePath != null
                    && path.startsWith(mainStorePath + FileNameUtils.SEPARATOR)) {
                beginIdx = mainStorePath.length();
                v = inflateFolderItemView(FileNameUtils.getFileName(mainStorePath),
                        mainStorePath);
                childViews.add(v);
            }
        }
        // A beginIdx of -1 makes indexOf start at 0. Tracing "/a/b/" with "/" as separator:
        // slashIndex 0, then segment "/a" named "a", then "/a/b" named "b", then slashIndex + 1
        // equals the length and the loop ends.
        int slashIndex = path.indexOf(FileNameUtils.SEPARATOR, beginIdx);
        while (slashIndex != -1 && ((slashIndex + 1) < path.length())) {
            beginIdx = slashIndex + 1;
            slashIndex = path.indexOf(FileNameUtils.SEPARATOR, beginIdx);
            if (slashIndex == -1) {
                break;
            }
            String itemPath = path.substring(0, slashIndex);
            String itemName = path.substring(beginIdx, slashIndex);

            // Outside the safe box, the /apps and /apps/album levels show localized names instead
            // of the folder name.
            if (!mIsInSafeBox) {
                if ("/apps".equals(itemPath) || itemPath.equalsIgnoreCase("/apps" + FileNameUtils.SEPARATOR)) {
                    itemName = mContext.getResources().getString(R.string.cloud_dir_my_app);
                } else if ("/apps/album".equals(itemPath) || itemPath.equalsIgnoreCase("/apps/album" + FileNameUtils.SEPARATOR)) {
                    itemName = mContext.getResources().getString(
                            R.string.cloud_dir_my_album);
                }
            }
            pathNames.add(itemName);
            paths.add(itemPath);
            v = inflateFolderItemView(itemName, itemPath);
            childViews.add(v);
        }
        addItemView();
    }

    /**
     * Adds items in build order. The last item, the current folder, has no background, the one
     * before it gets the variant 1 drawable and earlier ones variant 2. The first item gets 12dp
     * on both sides, the rest 12dp on the right.
     */
    private void addItemView() {
        int size = childViews.size();
        for (int i = 0; i < size; i++) {
            View v = childViews.get(i);
            if (i == (size - 1)) {
                v.setBackgroundDrawable(null);
            } else if (i == (size - 2)) {
                if (mFolderType == PICK_CLOUD_FILE) {
                    v.setBackgroundResource(R.drawable.fs_path_loc_btn_bg1);
                } else {
                    v.setBackgroundResource(R.drawable.speed_path_header_bg_1);
                }
            } else {
                if (mFolderType == PICK_CLOUD_FILE) {
                    v.setBackgroundResource(R.drawable.fs_path_loc_btn_bg2);
                } else {
                    v.setBackgroundResource(R.drawable.speed_path_header_bg_2);
                }
            }
            if (i == 0) {
                v.setPadding(DeviceInfoUtils.dpToPx(12), 0,
                        DeviceInfoUtils.dpToPx(12), 0);
            } else {
                v.setPadding(0, 0, DeviceInfoUtils.dpToPx(12), 0);
            }
            mLinearFolder.addView(v);
        }

    }

    /**
     * Mirror of addItemView for lists built deepest first. Index 0 (the current folder) gets no
     * background and index 1 variant 1. The last index, the root, is added first and padded on
     * both sides.
     */
    private void addItemViewRevers() {
        int size = childViews.size();
        int length = size - 1;
        int j = 0;
        for (int i = length; i >= 0; i--) {
            View v = childViews.get(i);
            if (i == j) {
                v.setBackgroundDrawable(null);
            } else if (i == (j + 1)) {
                if (mFolderType == PICK_CLOUD_FILE) {
                    v.setBackgroundResource(R.drawable.fs_path_loc_btn_bg1);
                } else {
                    v.setBackgroundResource(R.drawable.speed_path_header_bg_1);
                }
            } else {
                if (mFolderType == PICK_CLOUD_FILE) {
                    v.setBackgroundResource(R.drawable.fs_path_loc_btn_bg2);
                } else {
                    v.setBackgroundResource(R.drawable.speed_path_header_bg_2);
                }
            }
            if (i == length) {
                v.setPadding(DeviceInfoUtils.dpToPx(12), 0,
                        DeviceInfoUtils.dpToPx(12), 0);
            } else {
                v.setPadding(0, 0, DeviceInfoUtils.dpToPx(12), 0);
            }
            mLinearFolder.addView(v);
        }

    }

    /**
     * Inflation is tried a second time after an exception; a tap hands the item's CloudFile to the
     * cloud listener if one is set.
     */
    private View inflateFolderItemView(CloudFile item) {
        LinearLayout v = null;
        try {
            v = (LinearLayout) inflater.inflate(R.layout.folder_item, null);
        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
            v = (LinearLayout) inflater.inflate(R.layout.folder_item, null);
        }
        if (v == null) {
            return null;
        }
        TextView tv = (TextView) v.findViewById(R.id.tv_folder_item_name);
        tv.setText(item.getFileName());
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloudFolderItemClickListener != null) {
                    mCloudFolderItemClickListener.onCloudFolderItemClick(item);
                }
            }
        });
        return v;
    }

    /**
     * The click listener captures path, so each item later reports the path it was built for,
     * along with the tapped text view.
     */
    private View inflateFolderItemView(String name, final String path) {
        LinearLayout v = null;
        try {
            v = (LinearLayout) inflater.inflate(R.layout.folder_item, null);
        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
            v = (LinearLayout) inflater.inflate(R.layout.folder_item, null);
        }
        if (v == null) {
            return null;
        }
        TextView tv = (TextView) v.findViewById(R.id.tv_folder_item_name);
        tv.setText(name);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFolderItemClickListener != null) {
                    mFolderItemClickListener.onFolderItemClicked(v, path);
                }
            }
        });
        return v;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both refresh methods draw into mLinearFolder found here, so they depend on the layout
        // having been inflated.
        mLinearFolder = findViewById(R.id.folder_list_linear);
        mHorizontalScrollView = findViewById(R.id.folder_scroller);
        mHorizontalScrollView.setOnOverScrolledListenner(this);
        mLinearFolder.setFling2RightListenner(this);
        pathOverBtn = (ImageButton) findViewById(R.id.path_over_button);
        // The overflow button jumps to rootDir through the same listener as a tap on the first
        // item.
        pathOverBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFolderItemClickListener != null) {
                    mFolderItemClickListener.onFolderItemClicked(v, rootDir);
                }
            }
        });

    }

    @Override
    public void onLeftEdgeHide(boolean hideLeftEgde) {
    }

    @Override
    public void onFling2Right(int d) {

        // On a rightward fling, asks the scroller to bring the rightmost pixel column of the item
        // row on screen, so the deepest item shows.
        Rect r = new Rect();
        mLinearFolder.getHitRect(r);
        final Rect rect = new Rect(r.right - 1, r.top, r.right, r.bottom);
        // 尝试使linearlayout可见
        mHorizontalScrollView.requestChildRectangleOnScreen(mLinearFolder, rect, false);
    }

    public void setCloudFolderItemClickListener(CloudFolderItemClickListener listener) {
        mCloudFolderItemClickListener = listener;
    }

    /**
     * Receives the CloudFile of an item built by refreshViewsFromFile when it is tapped.
     */
    public interface CloudFolderItemClickListener {
        void onCloudFolderItemClick(CloudFile cloudFile);
    }
}
