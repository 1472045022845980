/*
 * Models one drive file or directory and converts it between four forms: JSON (Gson maps the
 * server names given in @SerializedName), Android Parcels, database cursor rows, and objects built
 * directly from a path or from raw server values. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, because a Parcel carries no field names. Identity is
 * the path: equals and hashCode compare path and fall back to the id only when the path is empty.
 * mParent links each file to its directory, and that chain is built either from a path string or
 * from a cursor's parent_path column.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.db.library.contract.FileLibraryNotifier;
import com.jaldevel.drive.kernel.architecture.db.cursor.ICursorCreator;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.google.gson.annotations.SerializedName;
import com.torsavio.united.core.os.cursor.CursorExtKt;

public class CloudFile implements Parcelable, ICursorCreator<CloudFile>, IDownloadable {

    /**
     * Every constructor applies these two defaults, and readFromCursor uses them as fallbacks when
     * the from_type or offline_status column gives no value.
     */
    private static final int FILE_FROM_TYPE_DEFAULT_VALUE = FileFromType.TYPE_DEFAULT.getTypeValue();
    private static final int FILE_OFFLINE_STATUS_DEFAULT_VALUE = OfflineStatus.STATUS_DEFAULT.getStatus();
    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array whose
     * slots are null.
     */
    public static final Creator<CloudFile> CREATOR = new Creator<CloudFile>() {

        @Override
        public CloudFile createFromParcel(Parcel source) {

            return new CloudFile(source);
        }

        @Override
        public CloudFile[] newArray(int size) {

            return new CloudFile[size];
        }
    };
    /**
     * Blank instance whose createFormCursor builds new CloudFile objects from cursor rows; it
     * holds no file data of its own.
     */
    public static final CloudFile FACTORY = new CloudFile();
    private static String TAG = "CloudFile";
    /**
     * 文件指向的本地路径
     */
    public String localUrl;
    /**
     * 文件指向的本地 uri
     */
    public String localUri;
    /**
     * The local thumbnail (path or uri) that previews show when the file has no cloud thumbnail.
     */
    public String localThumbnailUrl;
    /**
     * 文件名称
     */
    @SerializedName("server_filename")
    public String filename;
    /**
     * 文件路径
     */
    public String path;
    public long size;
    @SerializedName("md5")
    public String md5;
    @SerializedName("fs_id")
    public long id;
    @SerializedName("server_mtime")
    public long serverMTime;
    @SerializedName("server_ctime")
    public long serverCTime;
    @SerializedName("local_mtime")
    public long localMTime;
    @SerializedName("local_ctime")
    public long localCTime;
    @SerializedName("isdir")
    public int isDir;
    /**
     * 文件类型
     */
    public int category;
    @SerializedName("share")
    public int property;
    @SerializedName("s3_handle")
    public String s3Handle;
    @SerializedName("isdelete")
    public int isDelete;
    public String dlink;
    public Thumbs thumbs;
    @SerializedName("resolution")
    public String resolution;
    public long duration;
    // for video
    @SerializedName("origin_video_md5")
    public String originVideoMD5;
    @SerializedName("video_compress_quality")
    public int videoCompressQuality;
    public int imageCompressQuality;
    /**
     * Written to the Parcel as a nested parcelable, so the whole ancestor chain travels with the
     * file.
     */
    protected CloudFile mParent;/* 父节点 */
    @SerializedName("uk")
    private long mOwnerUK;//该文件的拥有者的 uk
    @SerializedName("oper_id")
    private long mOperatorUK;/* 操作人的uk */
    @SerializedName("gid")
    public long mGid;
    private boolean mIsMySharedRootDirectory;/* 我分享的根目录 */
    /**
     * 媒体文件的宽
     */
    public int mImageWidth;
    /**
     * 媒体文件的高
     */
    public int mImageHeight;
    /**
     * 拍摄时间
     */
    public long mDateTaken;
    /**
     * 拍摄日期
     */
    public int mDay;
    /**
     * 拍摄月份
     */
    public int mMonth;
    /**
     * 拍摄年
     */
    public int mYear;
    private int mImageStatus;
    public int playModel = -1;
    public boolean isSaved = false;//是否已保存
    @SerializedName("leftTime")
    public int leftTime;
    protected int downloadType = -1;
    /**
     * 是否是收藏文件
     */
    private boolean mIsCollectionFile;

    @SerializedName("from_type")
    public int fromType;

    @SerializedName("offline_status")
    public int offlineStatus;

    /**
     * Every other field keeps its Java default, so id is 0 and isLocalFile reports true until an
     * id is set.
     */
    public CloudFile() {

        this.fromType = FILE_FROM_TYPE_DEFAULT_VALUE;
        this.offlineStatus = FILE_OFFLINE_STATUS_DEFAULT_VALUE;
    }

    /**
     * serverFid is parsed as a decimal long; when it is empty or not a number, id stays 0 and the
     * file counts as local through isLocalFile.
     */
    public CloudFile(String serverFilename, int isDir, long size,
                     String serverPath, String serverMd5, String serverFid) {

        this.fromType = FILE_FROM_TYPE_DEFAULT_VALUE;
        this.offlineStatus = FILE_OFFLINE_STATUS_DEFAULT_VALUE;
        this.filename = serverFilename;
        this.isDir = isDir;
        // filename has to be assigned before this call, because getPath falls back to it when
        // serverPath is empty.
        this.path = getPath(serverPath);
        this.size = size;
        this.md5 = serverMd5;
        if (!TextUtils.isEmpty(serverFid)) {
            try {
                this.id = Long.parseLong(serverFid);
            } catch (NumberFormatException e) {
                // ignored.
            }
        }
    }

    /**
     * Creates a directory entry (isDir 1, size 0, no md5 and no id) and links its ancestors
     * recursively, one new CloudFile per level. The chain ends when PathUtils.getParentPath
     * returns an empty string, which leaves a null parent.
     */
    public CloudFile(@NonNull String path) {

        this(PathUtils.getFileName(path), 1, 0, path, null, null);
        String parentPath = PathUtils.getParentPath(path);
        if (TextUtils.isEmpty(parentPath)) {
            mParent = null;
        } else {
            mParent = new CloudFile(parentPath);
        }
    }

    /**
     * Parcelable implementation.
     */
    public CloudFile(Parcel in) {

        // Both defaults are overwritten by the last two reads; the order of reads must match
        // writeToParcel exactly, and each boolean arrives as an int where only 1 means true.
        this.fromType = FILE_FROM_TYPE_DEFAULT_VALUE;
        this.offlineStatus = FILE_OFFLINE_STATUS_DEFAULT_VALUE;
        this.id = in.readLong();
        this.path = in.readString();
        this.filename = in.readString();
        this.serverMTime = in.readLong();
        this.serverCTime = in.readLong();
        this.localMTime = in.readLong();
        this.localCTime = in.readLong();
        this.isDir = in.readInt();
        this.category = in.readInt();
        this.size = in.readLong();
        this.md5 = in.readString();
        this.s3Handle = in.readString();
        this.property = in.readInt();
        this.isDelete = in.readInt();
        this.dlink = in.readString();
        this.thumbs = in.readParcelable(Thumbs.class.getClassLoader());
        this.resolution = in.readString();
        this.duration = in.readLong();
        this.originVideoMD5 = in.readString();
        this.videoCompressQuality = in.readInt();
        this.imageCompressQuality = in.readInt();
        this.mParent = in.readParcelable(CloudFile.class.getClassLoader());
        this.mOwnerUK = in.readLong();
        this.mOperatorUK = in.readLong();
        this.mGid = in.readLong();
        // mIsMySharedSubDirectory is declared at the end of the class, but its Parcel slot is
        // here, between mGid and mIsMySharedRootDirectory.
        this.mIsMySharedSubDirectory = in.readInt() == 1;
        this.mIsMySharedRootDirectory = in.readInt() == 1;
        this.mImageStatus = in.readInt();
        this.mIsCollectionFile = in.readInt() == 1;
        this.localUrl = in.readString();
        this.localUri = in.readString();
        this.localThumbnailUrl = in.readString();
        this.fromType = in.readInt();
        this.offlineStatus = in.readInt();
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CloudFile that = (CloudFile) o;
        if (TextUtils.isEmpty(path)) {
            return TextUtils.isEmpty(that.path) && id == that.id;
        }

        return path.equals(that.path);
    }

    public int getCategory() {

        return category;
    }

    public int getDownloadType() {

        return downloadType;
    }

    public long getDuration() {

        return duration;
    }

    @Override
    public String getFileDlink() {

        return dlink;
    }

    @Override
    public long getFileId() {

        return id;
    }

    @Override
    public String getFileName() {
        // Returns filename when it is set; when it is null but localUrl is set, the name comes
        // from path through PathUtils.getFileName; otherwise the result is an empty string.
        if (filename != null) {
            return filename;
        }

        if (localUrl != null) {
            return PathUtils.getFileName(path);
        }

        return "";
    }

    @Override
    public String getFilePath() {

        return path;
    }

    public int getFileType() {

        // Derived by FileType from the name and the directory flag, not read from the category
        // field.
        return FileType.getType(filename, isDir()).getFileCategory();
    }

    @Nullable
    @Override
    public CloudFile getParent() {

        return mParent;
    }

    /**
     * Drops everything up to and including the first ':', so "cloud:/docs/a.txt" becomes
     * "/docs/a.txt". A path without ':' is kept as it is. A null or empty path is replaced by the
     * current filename, which may itself be null.
     */
    protected String getPath(String path) {

        if (!TextUtils.isEmpty(path)) {
            int index = path.indexOf(':');
            if (index != -1) {
                path = path.substring(index + 1);
            }
        } else {
            path = filename;
        }

        return path;
    }

    public String getResolution() {

        return resolution;
    }

    public long getServerCTime() {

        return serverCTime;
    }

    @Override
    public String getServerMD5() {

        return md5;
    }

    public long getServerMTime() {

        return serverMTime;
    }

    @Override
    public long getSize() {

        return size;
    }

    /**
     * Returns null when no thumbs object exists; otherwise returns only url1.
     */
    public String getThumbUrl() {
        if (thumbs == null) {
            return null;
        }

        return thumbs.url1;
    }

    @Override
    public int hashCode() {

        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        return path.hashCode();
    }

    public final boolean isDir() {

        return CloudFileContract.isDirectoryType(isDir);
    }

    public final boolean isImage() {

        return (FileType.getType(filename, isDir()) == FileType.IMAGE);
    }

    public boolean isLocalFile() {

        // A file counts as local when it has no server id, that is, the 0 left when no fid was
        // given or when parsing failed.
        return getFileId() == 0;
    }

    public boolean isSaved() {

        return isSaved;
    }

    public boolean isTransferFile() {

        return fromType == FileFromType.TYPE_TRANSFER_SAVE.getTypeValue();
    }

    public final boolean isVideo() {

        return (FileType.getType(filename, isDir()) == FileType.VIDEO);
    }

    /**
     * Fills file from the cursor's current row. It leaves file untouched when the cursor is null,
     * empty, closed or not on a valid row. Missing columns fall back to per-column defaults; for
     * example, file_property becomes -1. A fid that is not a number ends the read right after
     * size, so category and every later field keep their previous values.
     */
    protected void readFromCursor(Cursor cursor, CloudFile file) {

        if ((cursor == null)
                || cursor.getCount() == 0
                || cursor.isClosed()
                || !CursorExtKt.isPositionValid(cursor)) {
            return;
        }
        file.filename = CursorExtKt.getStringOrDefault(cursor, "file_name", "");
        file.isDir = CursorExtKt.getIntOrDefault(cursor, "isdir", 0);
        file.path = CursorExtKt.getStringOrDefault(cursor, "server_path", "");
        // The parent is rebuilt from parent_path through the path constructor, which links the
        // whole ancestor chain.
        file.mParent = new CloudFile(CursorExtKt.getStringOrDefault(cursor, "parent_path", ""));
        file.size = CursorExtKt.getLongOrDefault(cursor, "file_size", 0L);
        String fid = CursorExtKt.getStringOrDefault(cursor, "fid", "");
        if (!TextUtils.isEmpty(fid)) {
            try {
                file.id = Long.parseLong(fid);
            } catch (NumberFormatException e) {
                e.getMessage();
                return;
            }
        }

        file.category = CursorExtKt.getIntOrDefault(cursor, "file_category", 0);
        file.property = CursorExtKt.getIntOrDefault(cursor, "file_property", -1);
        file.md5 = CursorExtKt.getStringOrDefault(cursor, "file_md5", "");
        file.serverCTime = CursorExtKt.getLongOrDefault(cursor, "server_ctime", 0);
        file.serverMTime = CursorExtKt.getLongOrDefault(cursor, "server_mtime", 0);
        file.localCTime = CursorExtKt.getLongOrDefault(cursor, "client_ctime", 0);
        file.localMTime = CursorExtKt.getLongOrDefault(cursor, "client_mtime", 0);
        // These flags are stored as ints, and only 1 counts as true.
        file.mIsMySharedRootDirectory = CursorExtKt.getIntOrDefault(cursor, "is_my_shared_root_directory", 0) == 1;
        file.mIsCollectionFile = CursorExtKt.getIntOrDefault(cursor, "file_is_collection", 0) == 1;
        file.fromType = CursorExtKt.getIntOrDefault(cursor, "from_type", FILE_FROM_TYPE_DEFAULT_VALUE);
        file.offlineStatus = CursorExtKt.getIntOrDefault(cursor, "offline_status", FILE_OFFLINE_STATUS_DEFAULT_VALUE);
        file.duration = CursorExtKt.getLongOrDefault(cursor, FileLibraryNotifier.getDurationColumn(), 0);
        return;
    }

    public void setCategory(int fileCategory) {

        this.category = fileCategory;
    }

    /**
     * Stores 1 or 0; isDir() reads the value back through CloudFileContract.isDirectoryType.
     */
    public void setDir(boolean isDir) {

        this.isDir = isDir ? 1 : 0;
    }

    public void setDlink(String dlink) {

        this.dlink = dlink;
    }

    public final void setFilePath(String path) {

        this.path = path;
    }

    public void setId(long id) {

        this.id = id;
    }

    public void setIsCollectionFile(boolean isCollectionFile) {

        mIsCollectionFile = isCollectionFile;
    }

    public void setParent(CloudFile cloudFile) {

        mParent = cloudFile;
    }

    /**
     * Replaces any existing thumbs object with a new one that holds only url1, so any other
     * thumbnail data is dropped.
     */
    public void setThumbUrl(String thumbUrl) {

        thumbs = new Thumbs();
        thumbs.url1 = thumbUrl;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeString(this.filename);
        dest.writeLong(this.serverMTime);
        dest.writeLong(this.serverCTime);
        dest.writeLong(this.localMTime);
        dest.writeLong(this.localCTime);
        dest.writeInt(this.isDir);
        dest.writeInt(this.category);
        dest.writeLong(this.size);
        dest.writeString(this.md5);
        dest.writeString(this.s3Handle);
        dest.writeInt(this.property);
        dest.writeInt(this.isDelete);
        dest.writeString(this.dlink);
        dest.writeParcelable(this.thumbs, 0);
        dest.writeString(this.resolution);
        dest.writeLong(this.duration);
        dest.writeString(this.originVideoMD5);
        dest.writeInt(this.videoCompressQuality);
        dest.writeInt(this.imageCompressQuality);
        dest.writeParcelable(this.mParent, 0);
        dest.writeLong(this.mOwnerUK);
        dest.writeLong(this.mOperatorUK);
        dest.writeLong(this.mGid);
        dest.writeInt(this.mIsMySharedSubDirectory ? 1 : 0);
        dest.writeInt(this.mIsMySharedRootDirectory ? 1 : 0);
        dest.writeInt(this.mImageStatus);
        dest.writeInt(this.mIsCollectionFile ? 1 : 0);
        dest.writeString(this.localUrl);
        dest.writeString(this.localUri);
        dest.writeString(this.localThumbnailUrl);
        dest.writeInt(this.fromType);
        dest.writeInt(this.offlineStatus);
    }

    @Override
    public CloudFile createFormCursor(Cursor cursor) {

        CloudFile file = new CloudFile();
        readFromCursor(cursor, file);
        return file;
    }

    private boolean mIsMySharedSubDirectory;/* 我分享子目录 */
}
