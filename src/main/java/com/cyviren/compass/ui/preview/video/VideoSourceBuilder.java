/*
 * Turns content queries, cloud file lists, share links, server paths and recommendations into a
 * VideoSourceInfo whose position field selects the kind of source, then hands it to the subclass's
 * doLoad. Query-based openers go through startLoader, which runs a VideoSourceLoader off the main
 * thread; its result comes back into loadMediaSource, which for kind 2 first runs queryAndOpen to
 * fill in the title. Direct openers build a one-row or list MatrixCursor with named columns and
 * call openSource, which skips the loader. createSourceFromCursor later reads the current cursor
 * row back, by column name or fixed index per kind, and builds the matching NormalVideoSource
 * subclass.
 */
package com.cyviren.compass.ui.preview.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.kernel.architecture.db.DbCursorLoader;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.base.utils.io.CursorCloser;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.ui.preview.video.helper.VideoPlayList;
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem;
import com.jaldevel.drive.ui.preview.video.recommend.response.ShareInfo;
import com.cyviren.compass.ui.preview.video.source.DlinkVideoSource;
import com.cyviren.compass.ui.preview.video.source.LocalVideoSource;
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource;
import com.cyviren.compass.ui.preview.video.source.ServerVideoSource;
import com.cyviren.compass.ui.preview.video.source.TransmitVideoSource;
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo;
import com.cyviren.compass.ui.preview.video.source.WapVideoSource;
import com.cyviren.compass.util.CloudFileListUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply doLoad, where opening ends once a source is ready; they may also override
 * shouldSkipQuery, which in this class always returns false so callers keep their own index.
 */
public abstract class VideoSourceBuilder implements Source {

    // Builds the playable source that matches the source type of the info; unknown types give null.
    @SuppressLint("Range")
    public static NormalVideoSource createSourceFromCursor(VideoSourceInfo videoSourceInfo) {
        // Every branch except kind 13 reads the cursor's current row, so the caller must have
        // moved the cursor onto the row to play; kind 13 still needs a non-null cursor to get past
        // this check.
        if (videoSourceInfo == null || videoSourceInfo.cursor == null) {
            return null;
        }
        NormalVideoSource videoSource = null;
        // Kinds 0, 21 and 22 come from content queries started by openUriWithFlags and
        // openUriWithAutoPlay, so most columns are read by fixed index and the query projection
        // must keep that order; only offline_status and from_type are looked up by name.
        if (videoSourceInfo.position == 0
                || videoSourceInfo.position == 21
                || videoSourceInfo.position == 22) {
            CloudFile file = new CloudFile();
            file.setFilePath(videoSourceInfo.cursor.getString(9));
            file.filename = videoSourceInfo.cursor.getString(10);

            // The id column is read as text and parsed; null or empty text leaves the id unset,
            // while non-numeric text makes Long.parseLong throw NumberFormatException.
            String fsId = videoSourceInfo.cursor.getString(1);
            if (!TextUtils.isEmpty(fsId)) {
                file.setId(Long.parseLong(fsId));
            }

            file.size = videoSourceInfo.cursor.getLong(4);

            file.md5 = videoSourceInfo.cursor.getString(11);

            file.serverCTime = videoSourceInfo.cursor.getLong(5);

            // getColumnIndex returns -1 for an absent column, so projections without
            // offline_status or from_type leave those CloudFile fields at their defaults.
            int offlineIndex = videoSourceInfo.cursor.getColumnIndex("offline_status");
            if (offlineIndex >= 0) {
                file.offlineStatus = videoSourceInfo.cursor.getInt(offlineIndex);
            }

            int fromTypeIndex = videoSourceInfo.cursor.getColumnIndex("from_type");
            if (fromTypeIndex >= 0) {
                file.fromType = videoSourceInfo.cursor.getInt(fromTypeIndex);
            }

            videoSource = new NormalVideoSource(file);
            videoSource.addServerPathInfo("source_type", "NormalVideoSource");
            videoSource.addServerPathInfo("from_type", "source_type_cloudfile");
        } else if (videoSourceInfo.position == 1) {
            CloudFile file = new CloudFile();
            file.setFilePath(videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("serverPath")));
            file.filename = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("fileName"));
            file.setId(videoSourceInfo.cursor.getLong(videoSourceInfo.cursor.getColumnIndex("fsId")));
            file.size = videoSourceInfo.cursor.getLong(videoSourceInfo.cursor.getColumnIndex("size"));
            file.md5 = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("file_md5"));
            file.serverCTime = videoSourceInfo.cursor.getLong(videoSourceInfo.cursor.getColumnIndex("server_ctime"));
            file.fromType = videoSourceInfo.cursor.getInt(videoSourceInfo.cursor.getColumnIndex("fromType"));
            videoSource = new NormalVideoSource(file);
            videoSource.addServerPathInfo("source_type", "NormalVideoSource");
            videoSource.addServerPathInfo("from_type", "source_type_cloudfile");
        } else if (videoSourceInfo.position == 6) {
            String serverPath = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("serverPath"));
            Long fps = videoSourceInfo.cursor.getLong(videoSourceInfo.cursor.getColumnIndex("size"));
            String fileName = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("fileName"));
            int fromType = videoSourceInfo.cursor.getInt(videoSourceInfo.cursor.getColumnIndex("fromType"));
            ServerVideoSource serverVideoSource = new ServerVideoSource(serverPath, fps, fileName, fromType);
            serverVideoSource.addServerPathInfo("create_server_path", serverPath);
            serverVideoSource.addServerPathInfo("create_fsid", "");
            serverVideoSource.addServerPathInfo("source_type", "ServerVideoSource");
            serverVideoSource.addServerPathInfo("from_type", "source_type_service");
            videoSource = serverVideoSource;
        } else if (videoSourceInfo.position == 3) {
            String serverPath = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("serverPath"));
            String dlink = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("dlink"));
            String uk = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("uk"));
            String shareId = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("shareId"));
            String fileName = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("fileName"));
            String albumId = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("albumId"));
            String fsId = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("fsId"));
            Long fps = videoSourceInfo.cursor.getLong(videoSourceInfo.cursor.getColumnIndex("size"));
            String seKey = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("seKey"));
            String md5 = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("file_md5"));
            WapVideoSource wapVideoSource = new WapVideoSource(serverPath, dlink,
                    uk, shareId, fileName, albumId, fsId, fps, seKey, "");
            wapVideoSource.setMd5(md5);
            wapVideoSource.addServerPathInfo("create_server_path", serverPath);
            wapVideoSource.addServerPathInfo("create_fsid", fsId);
            wapVideoSource.addServerPathInfo("source_type", "WapVideoSource");
            wapVideoSource.addServerPathInfo("from_type", "source_type_wap");
            videoSource = wapVideoSource;

            String s = "serverPath:" + serverPath;
            String dlinkInfo = "dlink:" + dlink;
        } else if (10 == videoSourceInfo.position) {
            String dlink = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("dlink"));
            String fileName = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("fileName"));
            DlinkVideoSource dlinkVideoSource = new DlinkVideoSource(dlink, fileName);
            dlinkVideoSource.addServerPathInfo("create_server_path", "");
            dlinkVideoSource.addServerPathInfo("create_fsid", "");
            dlinkVideoSource.addServerPathInfo("source_type", "DlinkVideoSource");
            dlinkVideoSource.addServerPathInfo("from_type", "source_type_dlink");
            videoSource = dlinkVideoSource;
        } else if (19 == videoSourceInfo.position
                || 9 == videoSourceInfo.position
                || 11 == videoSourceInfo.position
                || 14 == videoSourceInfo.position
                || 15 == videoSourceInfo.position) {
            String localPath = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("localPath"));
            LocalVideoSource localVideoSource = new LocalVideoSource(localPath);
            localVideoSource.addServerPathInfo("create_server_path", "");
            localVideoSource.addServerPathInfo("create_fsid", "");
            localVideoSource.addServerPathInfo("source_type", "LocalVideoSource");
            localVideoSource.addServerPathInfo("from_type", "source_type_local"
                    + ";source_type_local_without_appeal"
                    + ";source_type_local_video_from_phone");
            videoSource = localVideoSource;
        } else if (12 == videoSourceInfo.position) {
            String remoteUrl = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("remote_url"));
            String localPath = videoSourceInfo.cursor.getString(videoSourceInfo.cursor.getColumnIndex("local_url"));
            Long fps = videoSourceInfo.cursor.getLong(videoSourceInfo.cursor.getColumnIndex("size"));
            TransmitVideoSource transmitVideoSource =
                    new TransmitVideoSource(remoteUrl, localPath, fps, videoSourceInfo.title);
            videoSource = transmitVideoSource;
        } else if (13 == videoSourceInfo.position) {
            int index = videoSourceInfo.sourceType;
            List<CloudFile> cloudFiles = videoSourceInfo.cloudFiles;
            if (cloudFiles != null && cloudFiles.size() > index) {
                CloudFile file = videoSourceInfo.cloudFiles.get(index);
                videoSource = new NormalVideoSource(file);
                videoSource.addServerPathInfo("source_type", "NormalVideoSource");
                videoSource.addServerPathInfo("from_type", "source_type_video_service");
            }
        } else if (2 == videoSourceInfo.position) {
            // Kind 2 reads columns by index: column 2 as the server path, column 1 as the file
            // name and column 3 as fps.
            String serverPath = videoSourceInfo.cursor.getString(2);
            String fileName = videoSourceInfo.cursor.getString(1);
            long fps = videoSourceInfo.cursor.getLong(3);
            // A wap URL is replaced by its path query parameter; Uri.getQueryParameter returns
            // null when that parameter is absent, so the server path becomes null.
            if (AppConfig.isWapPathUrl(serverPath)) {
                Uri uri = Uri.parse(serverPath);
                String path = uri.getQueryParameter("path");
                serverPath = path;
            }
            TransmitVideoSource transmitVideoSource =
                    new TransmitVideoSource(serverPath, fileName, fps, videoSourceInfo.title);
            transmitVideoSource.addServerPathInfo("create_server_path", serverPath);
            // The title, not an fsid, is what gets stored under create_fsid for this kind.
            transmitVideoSource.addServerPathInfo("create_fsid", videoSourceInfo.title);
            transmitVideoSource.addServerPathInfo("source_type", "TransmitVideoSource");
            transmitVideoSource.addServerPathInfo("from_type", "source_type_transmit");
            videoSource = transmitVideoSource;
        }
        return videoSource;
    }

    /**
     * Builds a share source from a share and a file without any cursor, turning numeric ids into
     * text by string concatenation and passing the dlink both as dlink and as the last argument; a
     * null share or file gives null.
     */
    public static NormalVideoSource createWapSourceFromShare(ShareInfo shareInfo, CloudFile cloudFile) {
        if (shareInfo == null || cloudFile == null) {
            return null;
        }

        NormalVideoSource videoSource = new WapVideoSource(cloudFile.path, cloudFile.dlink, "" + shareInfo.getUk(),
                "" + shareInfo.getShareId(), cloudFile.filename,
                "", "" + cloudFile.id, cloudFile.size, "", cloudFile.dlink);
        videoSource.setMd5(cloudFile.md5);
        videoSource.addServerPathInfo("create_server_path", cloudFile.path);
        videoSource.addServerPathInfo("create_fsid", "" + cloudFile.id);
        videoSource.addServerPathInfo("source_type", "WapVideoSource");
        videoSource.addServerPathInfo("from_type", "source_type_wap");

        String s = "serverPath:" + cloudFile.path;
        String dLink = "dlink:" +  cloudFile.dlink;

        return videoSource;
    }

    /**
     * Entry point back from the loader: kind 2 first runs queryAndOpen to look up a title, every
     * other kind opens at once. The audioIndex argument travels on as the index, and isFloatWindow
     * receives what the loader calls keepPlaying.
     */
    final void loadMediaSource(Context context, final String path, final VideoSourceInfo audioSourceInfo,
                               final int audioIndex, final boolean isFloatWindow,
                               boolean isPlayStatistic) {
        String s = "loadMediaSource audioIndex:" + audioSourceInfo.sourceType;
        if (audioSourceInfo.position == 2) {
            queryAndOpen(context, path, audioSourceInfo, audioIndex, isFloatWindow, isPlayStatistic, false);
        } else {
            openSourceWithLog(context, audioSourceInfo, audioIndex, isFloatWindow, isPlayStatistic, false);
        }
    }

    /**
     * Same shape as createWapSourceFromShare, but every value comes from the item's ShareInfo; a
     * null item or null ShareInfo gives null.
     */
    public static NormalVideoSource createFromRecommend(RecommendVideoItem recommendVideoItem) {
        if (recommendVideoItem == null || recommendVideoItem.getShareInfo() == null) {
            return null;
        }

        ShareInfo shareInfo = recommendVideoItem.getShareInfo();
        WapVideoSource wapVideoSource = new WapVideoSource(shareInfo.getPath(), shareInfo.getLink(),
                "" + shareInfo.getUk(), "" + shareInfo.getShareId(), shareInfo.getFileName(),
                "", "" + shareInfo.getFsId(), shareInfo.getFileSize(), "", shareInfo.getLink());
        wapVideoSource.setMd5(recommendVideoItem.getShareInfo().getMd5());
        wapVideoSource.addServerPathInfo("create_server_path", recommendVideoItem.getShareInfo().getPath());
        wapVideoSource.addServerPathInfo("create_fsid", "" + recommendVideoItem.getShareInfo().getFsId());
        wapVideoSource.addServerPathInfo("source_type", "WapVideoSource");
        wapVideoSource.addServerPathInfo("from_type", "source_type_wap");

        String s = "serverPath:" + recommendVideoItem.getShareInfo().getPath();
        String dlink = "dlink:" +  recommendVideoItem.getShareInfo().getLink();

        return  wapVideoSource;
    }

    /**
     * Hook for subclasses: when it returns true, callers pass index 1 to the loader instead of
     * their own index.
     */
    public boolean shouldSkipQuery(String path) {
        return false;
    }

    /**
     * Sets isFromCache only for a non-null file whose fromType is the transfer-save type; any
     * other file leaves the flag as it was, so it is never cleared here.
     */
    final void markTransferSource(CloudFile cloudFile, VideoSourceInfo sourceInfo) {
        if (cloudFile == null || cloudFile.fromType != FileFromType.TYPE_TRANSFER_SAVE.getTypeValue()) {
            return;
        }

        sourceInfo.isFromCache = true;
    }

    /**
     * Always starts the loader with isFloatWindow false and isPlayStatistic true, whatever flags
     * the caller used elsewhere.
     */
    private void startQuery(final Context context, final Uri uri, final String[] projection,
                            final String selection, final String[] selectionArgs, final String sortOrder,
                            final String path, final int audioIndex, final VideoSourceInfo audioSourceInfo) {
        startLoader(context, uri, projection, selection, selectionArgs, sortOrder, path,
                audioSourceInfo, shouldSkipQuery(path) ? 1 : audioIndex, false, true);
    }

    /**
     * Creates a fresh VideoSourceLoader for each call; the query arguments go to execute in the
     * exact order its doInBackground unpacks them: context, uri, projection, selection,
     * selectionArgs, sortOrder.
     */
    private void startLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                             String sortOrder, String path, VideoSourceInfo audioSourceInfo, int audioIndex,
                             boolean isFloatWindow, boolean isPlayStatistic) {
        String s = "audioSourceInfo.mSourceType = " + audioSourceInfo.position;
        new VideoSourceLoader(this, audioSourceInfo, path, context, audioIndex, isFloatWindow, isPlayStatistic)
                .execute(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Looks up the title of a kind-2 file in the background, then opens the file whether or not
     * the lookup found anything; an empty path returns at once and nothing is opened.
     */
    private void queryAndOpen(final Context context, final String path,
                              final VideoSourceInfo audioSourceInfo, final int audioIndex,
                              boolean isFloatWindow, boolean isPlayStatistic, boolean shouldSkipQuery) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new BaseAsyncTask<Object, Void, Cursor>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Cursor doInBackground(Object... params) {
                long start = System.currentTimeMillis();
                Cursor cursor = null;
                try {
                    // Type "3" is looked up by its path relative to the default download directory
                    if (TextUtils.equals(audioSourceInfo.dlink, "3")) {
                        CloudFileDao cloudFileDao = new CloudFileDao(Account.INSTANCE.getSecretKey());
                        // getRelativePath gives an empty string when fsId lies outside the default
                        // download directory, and that empty path is still queried.
                        String relativePath = getRelativePath(context, audioSourceInfo.fsId);
                        cursor = cloudFileDao.queryByRelativePath(context, relativePath);
                    } else {
                        // Any other dlink value is looked up by server path, wrapped in a
                        // one-element list.
                        List<String> path2 = new ArrayList<>();
                        path2.add(path);
                        CloudFileDao cloudFileDao = new CloudFileDao(Account.INSTANCE.getSecretKey());
                        cursor = cloudFileDao.queryByServerPaths(context, path2);
                    }

                } catch (Exception e) {
                }

                String s = "query time consuming:" + (System.currentTimeMillis() - start);

                return cursor;
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                // The title is taken from column 0 only when exactly one row matches; zero or
                // several rows leave the title unchanged.
                if (cursor != null && cursor.getCount() == 1) {
                    if (cursor.moveToPosition(0)) {
                        String filename = cursor.getString(0);
                        audioSourceInfo.title = filename;
                    }
                }
                // Only this lookup cursor is closed; the cursor the loader stored in
                // audioSourceInfo stays open for the source.
                CursorCloser.close(cursor);

                openSourceWithLog(context, audioSourceInfo, audioIndex, isFloatWindow, isPlayStatistic, false);
            }

            @Override
            protected void onCancelled() {

            }
        }.execute();
    }

    /**
     * Loads on the calling thread every row of file category 1 whose parent path equals that of
     * metaData, converting each row with a reader built from the cursor's column indexes. A null
     * cursor or no rows gives an empty list.
     */
    public List<CloudFile> listSiblingFiles(Context context, CloudFile metaData) {
        List<CloudFile> cloudFiles = new ArrayList<>();
        final String mSelection = "file_category=?" + " AND parent_path=?";
        final String[] mSelectionArgs = {Integer.toString(1), metaData.getParent().getFilePath()};
        Uri contentUri = CloudFileContract.FilesContract.getMediaFilesUri(Account.INSTANCE.getSecretKey());

        DbCursorLoader cursorLoader = new DbCursorLoader(context, contentUri, CloudFileContract.Query.PROJECTION,
                mSelection, mSelectionArgs, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null && cursor.moveToFirst()) {
            CloudFileCursorReader cloudFileCursorReader =
                    new CloudFileCursorReader(CloudFileColumnIndexes.fromCursor(cursor));
            do {
                CloudFile file = cloudFileCursorReader.parseCloudFile(cursor);
                cloudFiles.add(file);
            } while (cursor.moveToNext());
        }
        CursorCloser.close(cursor);

        return cloudFiles;
    }

    /**
     * Drops the request when context is null; otherwise passes every argument unchanged to
     * prepareSource.
     */
    protected void openSourceWithLog(Context context, VideoSourceInfo videoSourceInfo, int audioIndex,
                                     boolean isFloatWindow, boolean isPlayStatistic, boolean isOpenVipPlayTip) {
        String info = "浏览媒体文件（音频/视频），当前上报状态为：" + isPlayStatistic;
        if (context == null) {
            return;
        }

        prepareSource(context, videoSourceInfo, audioIndex, isFloatWindow, isPlayStatistic, isOpenVipPlayTip);
    }


    /**
     * Shared last step for openSourceWithLog and openSourceWithOptions; it reads the cursor's
     * count when a cursor is set, then delegates to doLoad.
     */
    protected final void prepareSource(Context context, VideoSourceInfo videoSourceInfo, int audioIndex,
                                       boolean isFloatWindow, boolean isPlayStatistic, boolean isOpenVipPlayTip) {
        String s1 = "mMediaIndex:" + videoSourceInfo.sourceType;
        String s2 = "mSourceType:" + videoSourceInfo.position;
        if (videoSourceInfo.cursor != null) {
            String s3 = "mCursor.getCount:" + videoSourceInfo.cursor.getCount();
            String s4 = "sourceInfo.mCursor.toString:" + videoSourceInfo.cursor.toString();
        }
        doLoad(context, videoSourceInfo, audioIndex, isFloatWindow, isPlayStatistic, isOpenVipPlayTip);
    }

    /**
     * Implemented by subclasses to play the prepared info, which carries the kind in position and,
     * for cursor kinds, the cursor and the matched row index in sourceType.
     */
    protected abstract void doLoad(Context context, VideoSourceInfo videoSourceInfo, int audioIndex,
                                   boolean isFloatWindow, boolean isPlayStatistic, boolean isOpenVipPlayTip);

    /**
     * Returns the 0-based row whose column serverPathIndex, URL-decoded as UTF-8, equals the
     * URL-decoded path, falling back to the raw text when decoding fails. No match, a null cursor
     * or an empty path all give 0, the same as a match on the first row. For example, path
     * "/a%20b.mp4" against rows "/x.mp4" and "/a b.mp4" gives 1.
     */
    protected int findMatchIndex(Cursor cursor, String path, int serverPathIndex) {
        int result = 0;
        if (cursor == null || TextUtils.isEmpty(path)) {
            return result;
        }
        // Saved so that callers reading the current row afterwards see the same position as before
        // the scan.
        int preCursorPosition = cursor.getPosition();
        // Starts at -1 because the increment at the top of each pass makes the first row 0.
        int position = -1;
        if (cursor.moveToFirst()) {
            do {
                position++;
                String path1 = path;
                try {
                    path1 = URLDecoder.decode(path1, "UTF-8");
                } catch (Exception e) {
                    //nothing to do
                }

                String path2 = cursor.getString(serverPathIndex);
                try {
                    path2 = URLDecoder.decode(path2, "UTF-8");
                } catch (Exception e) {
                    path2 = cursor.getString(serverPathIndex);
                }

                // A null or empty value on either side never matches, so an empty column cannot
                // count as a hit.
                if (!TextUtils.isEmpty(path1)
                        && !TextUtils.isEmpty(path2)
                        && path1.equals(path2)) {
                    result = position;
                    break;
                }
            } while (cursor.moveToNext());
        }

        // Restores the saved position even when the scan ran past the last row.
        cursor.moveToPosition(preCursorPosition);
        return result;
    }

    /**
     * Strips the default download directory prefix from fsId; a null or empty fsId, or one outside
     * that directory, gives an empty string.
     */
    protected String getRelativePath(Context context, String fsId) {
        String relativePath = "";
        if (!TextUtils.isEmpty(fsId) && fsId.startsWith(DownloadPathUtils.getDefaultDirectory(context))) {
            relativePath = fsId.substring(DownloadPathUtils.getDefaultDirectory(context).length());
            // Drops the last dot of the relative path
            int len = relativePath.lastIndexOf(".");
            // The dot must sit after index 1 and not be the last character; for example
            // "/dir/clip.mp4" becomes "/dir/clipmp4", while "/dir/clip." is kept as it is.
            if (len > 1 && len + 1 < relativePath.length()) {
                relativePath = relativePath.substring(0, len) + relativePath.substring(len + 1);
            }
        }
        return relativePath;
    }

    /**
     * Plays metaData inside its folder: the sibling list becomes sourceInfo.cloudFiles and
     * sourceType becomes the index of the sibling with the same id, left unchanged when none has
     * it. The loader still runs the query as kind 13, and an empty result stops the open there;
     * createSourceFromCursor then picks the file from cloudFiles rather than from the cursor.
     */
    public void openCloudFileSource(final Context context, final CloudFile metaData, final Uri uri,
                                    final String[] projection, final String selection, final String[] selectionArgs,
                                    final String sortOrder, final String path) {
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        videoSourceInfo.position = 13;
        List<CloudFile> cloudFiles = listSiblingFiles(context, metaData);
        videoSourceInfo.cloudFiles = CloudFileListUtils.toCloudFileList(cloudFiles);
        for (int i = 0; i < videoSourceInfo.cloudFiles.size(); i++) {
            if (metaData.id == videoSourceInfo.cloudFiles.get(i).id) {
                videoSourceInfo.sourceType = i;
                break;
            }
        }
        markTransferSource(metaData, videoSourceInfo);
        startLoader(context, uri, projection, selection, selectionArgs, sortOrder, path, videoSourceInfo,
                shouldSkipQuery(path) ? 1 : 0, false, true);
    }

    public void openPlaylist(Context context, VideoPlayList videoPlayList) {
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        // Kind 20 bypasses the loader and doLoad and starts the player activity straight away with
        // the playlist.
        videoSourceInfo.position = 20;
        VideoPlayerActivity.startVideoPlayerActivity(
                context, videoSourceInfo, false, false, videoPlayList);
    }

    public void openUri(final Context context, final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs, final String sortOrder,
                        final String path) {
        // Defaults to isFloatWindow false and isPlayStatistic true.
        openUriWithFlags(context, uri, projection, selection, selectionArgs,
                sortOrder, path, false, true);
    }

    public void openUriWithFlags(final Context context, final Uri uri, final String[] projection,
                                 final String selection, final String[] selectionArgs, final String sortOrder,
                                 final String path, boolean isFloatWindow, boolean isPlayStatistic) {
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        videoSourceInfo.position = 0;
        videoSourceInfo.albumId = path + uri.toString();
        startLoader(context, uri, projection, selection, selectionArgs, sortOrder, path,
                videoSourceInfo, shouldSkipQuery(path) ? 1 : 0, isFloatWindow, isPlayStatistic);
    }

    /**
     * Builds an in-memory cursor, one row per file in list order with _id equal to the row index,
     * and opens it as kind 1 without any database query. A null or empty list is ignored.
     */
    public void openCloudFileList(Context context, List<CloudFile> cloudFiles) {
        if (cloudFiles == null || cloudFiles.size() == 0) {
            return;
        }
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        videoSourceInfo.position = 1;

        // These names must match those read by name in the kind-1 branch of
        // createSourceFromCursor.
        final String[] projection = {
                "_id",
                "serverPath",
                "fileName",
                "fsId",
                "size",
                "file_md5",
                "server_ctime",
                "fromType"
        };
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        for (int i = 0; i < cloudFiles.size(); i++) {
            CloudFile cloudFile = cloudFiles.get(i);
            matrixCursor.addRow(new Object[] {
                    i, cloudFile.getFilePath(), cloudFile.filename, cloudFile.id,
                    cloudFile.size, cloudFile.md5, cloudFile.serverCTime, cloudFile.fromType});
        }
        videoSourceInfo.cursor = matrixCursor;
        // Only the first file of the list decides isFromCache.
        markTransferSource(cloudFiles.get(0), videoSourceInfo);
        openSource(context, videoSourceInfo);
    }

    /**
     * Opens with index 0, isFloatWindow true and no VIP play tip; openSourceWithOptions then
     * forces isPlayStatistic to true.
     */
    protected void openSource(Context context, VideoSourceInfo videoSourceInfo) {
        openSourceWithOptions(context, videoSourceInfo, 0, true, false);
    }

    /**
     * A null context drops the request, and the statistic flag passed on is always true.
     */
    protected void openSourceWithOptions(Context context, VideoSourceInfo videoSourceInfo, int audioIndex,
                                         boolean isFloatWindow, boolean isOpenVipPlayTip) {
        if (context == null) {
            return;
        }
        prepareSource(context, videoSourceInfo, audioIndex, isFloatWindow, true, isOpenVipPlayTip);
    }

    public void openUriWithAutoPlay(final Context context, final Uri uri, final String[] projection,
                                    final String selection, final String[] selectionArgs, final String sortOrder,
                                    final String path, boolean isFloatWindow, boolean isPlayStatistic, boolean autoPlay) {
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        // Kinds 22 and 21 differ only in the autoPlay flag; the loader and createSourceFromCursor
        // treat 0, 21 and 22 alike.
        videoSourceInfo.position = autoPlay ? 22 : 21;
        videoSourceInfo.albumId = path + uri.toString();
        startLoader(context, uri, projection, selection, selectionArgs, sortOrder, path,
                videoSourceInfo, shouldSkipQuery(path) ? 1 : 0, isFloatWindow, isPlayStatistic);
    }

    /**
     * Wraps the arguments in a one-row cursor whose column names the kind-6 branch reads back,
     * then opens it directly without a query.
     */
    public void openServerPath(Context context, String serverPath, long fps, String fileName,
                               int fromType) {
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        videoSourceInfo.position = 6;
        final String[] projection = {
                "_id", "serverPath",
                "size",
                "fileName",
                "fromType"};
        MatrixCursor matrixCursor = new MatrixCursor(projection);

        matrixCursor.addRow(new Object[] {0, serverPath, fps, fileName, fromType});
        videoSourceInfo.cursor = matrixCursor;

        openSource(context, videoSourceInfo);
    }

    /**
     * The caller's sourceType becomes the kind in position; fid and dlink are kept for
     * queryAndOpen, where dlink "3" switches to the relative-path lookup built from fid.
     * startQuery receives index 2 and turns it into 1 when shouldSkipQuery is true.
     */
    public void openSourceWithParams(Context context, Uri uri, String[] projection,
                                     String selection, String[] selectionArgs, String sortOrder,
                                     String path, String fid, String dlink, int sourceType) {
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        videoSourceInfo.position = sourceType;
        videoSourceInfo.fsId = fid;
        videoSourceInfo.dlink = dlink;

        startQuery(context, uri, projection, selection, selectionArgs, sortOrder,
                path, 2, videoSourceInfo);
    }

    /**
     * Packs the share fields into a one-row cursor whose column names the kind-3 branch reads
     * back, then opens it directly without a query.
     */
    public void openShareSource(Context context, String serverPath, String dlink, String uk, String shareId,
                                String fileName, String albumId, String fsid, long fps, String seKey, String md5) {
        VideoSourceInfo videoSourceInfo = new VideoSourceInfo();
        videoSourceInfo.position = 3;
        final String[] projection = {
                "_id",
                "serverPath",
                "dlink",
                "uk",
                "shareId",
                "fileName",
                "albumId",
                "fsId",
                "size",
                "seKey",
                "file_md5"
        };
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        matrixCursor.addRow(new Object[] {0, serverPath, dlink, uk, shareId, fileName,
                albumId, fsid, fps, seKey, md5});
        videoSourceInfo.cursor = matrixCursor;

        openSource(context, videoSourceInfo);
    }

    /** Plays one file of a share link: the same as {@link #openShareSource}. */
    public void launch(Context context, String serverPath, String dlink, String uk, String shareId,
                       String fileName, String albumId, String fsid, long fps, String seKey, String md5) {
        openShareSource(context, serverPath, dlink, uk, shareId, fileName, albumId, fsid, fps, seKey, md5);
    }
}
