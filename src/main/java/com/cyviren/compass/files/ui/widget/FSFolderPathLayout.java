/*
 * A breadcrumb bar for a folder path: it splits either a path string or a cloud directory into one
 * clickable item per folder level and lays these out left to right in a horizontal row inside a
 * scroll view. Both refresh methods rebuild the shared childViews list from scratch, and
 * addItemView or addItemViewRevers then styles each item by its position and appends it. Item
 * clicks go to one of two listeners, depending on which refresh method built the item.
 * onFinishInflate must have run before either refresh, because it looks up the row and scroll view
 * by id from the inflated layout.
 */
package com.cyviren.compass.files.ui.widget;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.system.util.storage.DeviceStorageManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ui.localfile.baseui.FolderItemClickListener;
import com.cyviren.compass.ui.widget.CustomHorizontalScrollView;
import com.cyviren.compass.ui.widget.CustomLinearLayout;

import java.util.ArrayList;

public class FSFolderPathLayout extends RelativeLayout
    implements CustomHorizontalScrollView.OverScrolledListenner,
    CustomLinearLayout.Fling2RightListenner {
    private static final String TAG = "FolderPathLayout";
    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Filled with one entry per folder segment by refreshViews only, in step with paths.
     */
    private final ArrayList<String> pathNames = new ArrayList();
    /**
     * Item views built by the latest refresh, consumed by the add methods; cleared at the start of
     * every refresh.
     */
    private final ArrayList<View> childViews = new ArrayList();
    private final ArrayList<String> paths = new ArrayList();
    private CustomLinearLayout mLinearFolder;
    private CustomHorizontalScrollView mHorizontalScrollView;
    private FolderItemClickListener mFolderItemClickListener;
    private CloudFolderItemClickListener mCloudFolderItemClickListener;
    private ImageButton pathOverBtn;
    /**
     * Target of the root item and of pathOverBtn; refreshViews may move it to the external storage
     * path, and in safe-box mode it is not reset to "/".
     */
    private String rootDir = "/";
    private boolean mIsInSafeBox = false;
    private boolean mNeedRootDir = true;
    /**
     * String resource for the label of the root item, changeable through setFirstItemText.
     */
    private int mFirstItemTextResId = R.string.favorites_ctrl_all;
    /**
     * Compared with PICK_CLOUD_FILE to choose between the two sets of item backgrounds.
     */
    private int mFolderType = 0;
    private DeviceStorageManager mDeviceStorageManager = DeviceStorageManager.create(
        BaseApplication.getInstance());
    
    private static final int PICK_CLOUD_FILE = 1111;
    public void setFloderType(int havePhoto) {
        mFolderType = havePhoto;
    }
    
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
    
    /**
     * Appends childViews in list order, so index 0 is the leftmost item. The last item (the
     * current folder) gets no background, the one before it path_item_bg2 and all others
     * path_item_bg1, or the bg_dn_ variants in PICK_CLOUD_FILE mode. With a single item, index 0
     * is also the last, so it gets no background but the two-sided padding.
     */
    private void addItemView() {
        int len = childViews.size();
        View convertView;
        
        for (int i = 0; i < len; i++) {
            convertView = childViews.get(i);
            
            if (i == (len - 1)) {//最后一个item不设背景
                convertView.setBackgroundDrawable(null);
            } else if (i == (len - 2)) {//倒数第二个item
                if (mFolderType == PICK_CLOUD_FILE) {
                    convertView.setBackgroundResource(R.drawable.bg_dn_path_item_bg2);
                }
                else {
                    convertView.setBackgroundResource(R.drawable.path_item_bg2);
                }
            } else {//其他item
                if (mFolderType == PICK_CLOUD_FILE) {
                    convertView.setBackgroundResource(R.drawable.bg_dn_path_item_bg1);
                }
                else {
                    convertView.setBackgroundResource(R.drawable.path_item_bg1);
                }
            }
            
            // Only the leftmost item gets 12dp on both sides; the rest get right padding only, so
            // adjacent items sit flush.
            if (i == 0) {
                convertView.setPadding(DeviceInfoUtils.dp2px(12), 0,
                    DeviceInfoUtils.dp2px(12), 0);
            } else {
                convertView.setPadding(0, 0, DeviceInfoUtils.dp2px(12), 0);
            }
            mLinearFolder.addView(convertView);
        }
    }
    
    /**
     * Mirror of addItemView for lists built deepest-first: it walks childViews from the end, so
     * the last entry (the root) is shown leftmost and index 0 (the deepest folder) is shown last
     * without a background.
     */
    private void addItemViewRevers() {
        int i = 0;
        int len = childViews.size();
        
        for (i = len - 1; i >= 0; i--) {
            View convertView = childViews.get(i);
            if (i == 0) {//最后一个item不设背景
                convertView.setBackgroundDrawable(null);
            } else if (i == 1) {//倒数第二个item
                if (mFolderType == PICK_CLOUD_FILE) {
                    convertView.setBackgroundResource(R.drawable.bg_dn_path_item_bg2);
                }
                else {
                    convertView.setBackgroundResource(R.drawable.path_item_bg2);
                }
            } else {//其他item
                if (mFolderType == PICK_CLOUD_FILE) {
                    convertView.setBackgroundResource(R.drawable.bg_dn_path_item_bg1);
                }
                else {
                    convertView.setBackgroundResource(R.drawable.path_item_bg1);
                }
            }
            
            if (i == len - 1) {
                convertView.setPadding(DeviceInfoUtils.dp2px(12), 0,
                    DeviceInfoUtils.dp2px(12), 0);
            } else {
                convertView.setPadding(0, 0, DeviceInfoUtils.dp2px(12), 0);
            }
            mLinearFolder.addView(convertView);
        }
    }
    
    /**
     * Create a folder path item view.
     *
     * @param folderName  显示的文件夹名
     * @param folderPath  文件夹路径
     */
    private View inflateFolderItemView(String folderName, final String folderPath) {
        // The item is inflated with no parent, so mLinearFolder.addView later gives it default
        // layout params.
        LinearLayout convertView = null;
        try {
            // A failed inflate is retried once; if the retry also throws, the exception reaches
            // the caller.
            convertView = (LinearLayout) inflater.inflate(R.layout.folder_path_item, null);
        } catch (Exception e) {
            convertView = (LinearLayout) inflater.inflate(R.layout.folder_path_item, null);
        }
        
        if (convertView == null) {
            return null;
        }
        
        TextView itemTextView = (TextView) convertView.findViewById(R.id.item_text);
        itemTextView.setText(folderName);
        
        // folderPath is captured per item, so each item reports its own path to the listener, with
        // the clicked view.
        itemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mFolderItemClickListener) {
                    mFolderItemClickListener.onFolderItemClicked(v, folderPath);
                }
            }
        });
        return convertView;
    }
    
    /**
     * Create a folder path item view for a cloud file.
     */
    private View inflateFolderItemView(final CloudFile cloudFile) {
        // Same inflate-and-retry as the string version, but clicks report the CloudFile to the
        // cloud listener rather than a path.
        LinearLayout convertView = null;
        try {
            convertView = (LinearLayout) inflater.inflate(R.layout.folder_path_item, null);
        } catch (Exception e) {
            convertView = (LinearLayout) inflater.inflate(R.layout.folder_path_item, null);
        }
        
        if (convertView == null) {
            return null;
        }
        
        TextView itemTextView = (TextView) convertView.findViewById(R.id.item_text);
        itemTextView.setText(cloudFile.getFileName());
        
        itemTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mCloudFolderItemClickListener) {
                    mCloudFolderItemClickListener.onCloudFolderItemClick(cloudFile);
                }
            }
        });
        return convertView;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // These ids must exist in the layout inflated around this view; otherwise the casts and
        // listener calls below fail.
        mLinearFolder = (CustomLinearLayout) findViewById(R.id.folder_path_linear);
        mHorizontalScrollView = (CustomHorizontalScrollView) findViewById(R.id.scroll_view);
        mHorizontalScrollView.setOnOverScrolledListenner(this);
        mLinearFolder.setFling2RightListenner(this);
        pathOverBtn = (ImageButton) findViewById(R.id.path_over_btn);
        // The overflow button always reports rootDir, as it stands when clicked, to the folder
        // listener.
        pathOverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mFolderItemClickListener) {
                    mFolderItemClickListener.onFolderItemClicked(v, rootDir);
                }
            }
        });
    }
    
    /**
     * Builds a 1-pixel-wide strip at the right edge of the folder row's hit rect and asks the
     * scroll view to bring it on screen; passing false lets the scroll view animate rather than
     * jump.
     */
    @Override
    public void onFling2Right(int mStartViewLeftMargin) {
        Rect r = new Rect();
        mLinearFolder.getHitRect(r);
        
        Rect r1 = new Rect(r.right - 1, r.top, r.right, r.bottom);
        mHorizontalScrollView.requestChildRectangleOnScreen(mLinearFolder, r1, false);
    }
    
    public void refreshViews(String path) {
        // Empty paths and paths not starting with the separator are ignored, leaving the previous
        // breadcrumb in place.
        if (TextUtils.isEmpty(path) || !path.startsWith(PathUtils.SEPARATOR)) {
            return;
        }
        
        //重置pathNames和paths.
        pathNames.clear();
        paths.clear();
        childViews.clear();
        mLinearFolder.removeAllViews();
        // end is the index from which segment splitting starts; -1 means from the beginning, since
        // indexOf treats a negative start as 0.
        int end = -1;
        boolean isInternalStorage = false;
        String name = null;
        if (!mIsInSafeBox) {
            rootDir = "/";
        }
        
        name = getResources().getString(mFirstItemTextResId);
        
        // When storage is mounted and internal, the storage root is handled below as its own item;
        // otherwise a path under the external storage path makes that path the root and skips its
        // segments.
        if (mDeviceStorageManager.isStorageMounted() && mDeviceStorageManager.isInternalStorage()) {
            isInternalStorage = true;
        } else {
            String extDir = mDeviceStorageManager.getExternalStoragePath();
            if (extDir != null && (path.equals(extDir)
                || path.startsWith(extDir + PathUtils.SEPARATOR))) {
                end = extDir.length();
                rootDir = extDir;
            }
        }
        
        // A trailing separator lets the loop below find an end separator for the last segment.
        if (!path.endsWith(PathUtils.SEPARATOR)) {
            path = path + PathUtils.SEPARATOR;
        }
        
        // rootDir must be settled before this point, because the first item captures its value for
        // clicks.
        View firstView = inflateFolderItemView(name, rootDir);
        childViews.add(firstView);
        // Adds one item for the storage root that contains the path, checking external before
        // internal, and moves end past it so the loop below does not split that prefix again.
        if (isInternalStorage) {
            String extDir = mDeviceStorageManager.getExternalStoragePath();
            String intDir = mDeviceStorageManager.getInternalStoragePath();
            if (extDir != null && path.startsWith(extDir + PathUtils.SEPARATOR)) {
                end = extDir.length(); //截取字符
                String extName = PathUtils.getFileName(extDir);
                View extView = inflateFolderItemView(extName, extDir);
                childViews.add(extView);
            } else if (intDir != null && path.startsWith(intDir + PathUtils.SEPARATOR)) {
                end = intDir.length(); //截取字符
                String intName = PathUtils.getFileName(intDir);
                View intView = inflateFolderItemView(intName, intDir);
                childViews.add(intView);
            }
        }
        
        // Each pass takes the text between two separators as one folder. With "/" as the
        // separator, "/a/b" becomes "/a/b/": the first pass finds 0 and 2 and adds "a" for "/a",
        // the second finds 2 and 4 and adds "b" for "/a/b", and the third stops because 4 + 1
        // equals the length. A bare "/" yields only the root item.
        while (true) {
            int lastSeparator = path.indexOf(PathUtils.SEPARATOR, end);
            if (lastSeparator == -1) {
                break;
            }
            if (lastSeparator + 1 >= path.length()) {
                break;
            }
            end = path.indexOf(PathUtils.SEPARATOR, lastSeparator + 1);
            if (end == -1) {
                break;
            }
            
            String folderPath = path.substring(0, end);
            name = path.substring(lastSeparator + 1, end);
            
            // Outside safe-box mode, the app folders "/apps" and "/apps/album" get localized
            // display names in place of the raw segment.
            if (!mIsInSafeBox) {
                if ("/apps".equals(folderPath)
                    || folderPath.equalsIgnoreCase("/apps" + PathUtils.SEPARATOR)) {
                    name = mContext.getResources().getString(R.string.my_application);
                } else if ("/apps/album".equals(folderPath)
                    || folderPath.equalsIgnoreCase(
                    "/apps/album" + PathUtils.SEPARATOR)) {
                    name = mContext.getResources().getString(R.string.history_quke_save_dir);
                }
            }
            
            pathNames.add(name);
            paths.add(folderPath);
            
            View mFolderItemView = inflateFolderItemView(name, folderPath);
            childViews.add(mFolderItemView);
        }
        
        // 最终添加view
        addItemView();
    }
    
    /**
     * 根据目录文件刷新路径视图.
     *
     * @param from 要显示路径的目录.
     */
    public void refreshViewsFromFile(CloudFile from) {
        if (from == null || TextUtils.isEmpty(from.getFilePath())) {
            return;
        }
        if (!from.isDir()) {
            return;
        }
        String path = from.getFilePath();
        childViews.clear();
        mLinearFolder.removeAllViews();
        // Walks upward from the given directory, adding the deepest folder first; childViews is
        // therefore in reverse display order, which addItemViewRevers undoes.
        while (!path.equals(PathUtils.SEPARATOR)) {
            CloudFile cloudFile = new CloudFile(path);
            if (!mIsInSafeBox) {
                if ("/apps".equals(path)
                    || path.equalsIgnoreCase("/apps" + PathUtils.SEPARATOR)) {
                    cloudFile.filename = mContext.getResources()
                        .getString(R.string.my_application);
                } else if ("/apps/album".equals(path)
                    || path.equalsIgnoreCase(
                    "/apps/album" + PathUtils.SEPARATOR)) {
                    cloudFile.filename = mContext.getResources()
                        .getString(R.string.history_quke_save_dir);
                }
            }
            
            View mFolderItemView0 = inflateFolderItemView(cloudFile);
            childViews.add(mFolderItemView0);
            // A trailing separator is skipped when finding the parent. With "/a/b/", lastIndexOf
            // from length-2 gives 2, so the parent is "/a"; for "/a", pos is 0, so the walk stops
            // before reaching the root.
            int pos = path.endsWith(PathUtils.SEPARATOR)
                ? path.lastIndexOf(PathUtils.SEPARATOR, path.length() - 2)
                : path.lastIndexOf(PathUtils.SEPARATOR);
            if (pos > 0) {
                path = path.substring(0, pos);
            } else {
                break;
            }
        }
        
        // The root item is appended last so that the reversed add shows it leftmost; with
        // mNeedRootDir false the top-level folder is the leftmost item.
        if (mNeedRootDir) {
            if (!mIsInSafeBox) {
                rootDir = "/";
            }
            CloudFile firstFile = new CloudFile(rootDir);
            firstFile.filename = getResources().getString(mFirstItemTextResId);
            
            View firstView = inflateFolderItemView(firstFile);
            childViews.add(firstView);
        }
        
        // 最终添加view
        addItemViewRevers();
    }
    
    public void setCloudFolderItemClickListener(
        CloudFolderItemClickListener cloudFolderItemClickListener) {
        mCloudFolderItemClickListener = cloudFolderItemClickListener;
    }
    
    public void setFirstItemText(int resId) {
        this.mFirstItemTextResId = resId;
    }
    
    public void setFolderItemClickListener(FolderItemClickListener folderItemClickListener) {
        mFolderItemClickListener = folderItemClickListener;
    }
    
    /**
     * In safe-box mode, the refresh methods keep the current rootDir and skip the "/apps" display
     * names.
     */
    public void setmIsInSafeBox(boolean mIsInSafeBox) {
        this.mIsInSafeBox = mIsInSafeBox;
    }
    
    @Override
    public void onLeftEdgeHide(boolean isHide) {
    
    }
    
    /**
     * Only refreshViewsFromFile reads this flag; refreshViews always adds a root item.
     */
    public void setNeedRootDir(boolean needRootDir) {
        this.mNeedRootDir = needRootDir;
    }
    
    /**
     * Callback for items built by refreshViewsFromFile, which pass the CloudFile rather than a
     * path.
     */
    public interface CloudFolderItemClickListener {
        void onCloudFolderItemClick(CloudFile cloudFile);
    }
}
