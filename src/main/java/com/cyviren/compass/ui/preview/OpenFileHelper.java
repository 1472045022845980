/*
 * Builds and starts intents that open cloud files in OpenFileDialog and show directories in
 * OpenJaldevelActivity. File-open methods pass the remote path, size, fid, file name and origin as
 * extras. The directory methods pass the directory and an optional list of target files inside it.
 * Whether a file can open is judged by MIME type. canOpenFile also asks the package manager for a
 * matching viewer, while hasMimeType only checks that a type exists.
 */
package com.cyviren.compass.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.base.system.mime.MimeTypeHelper;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.files.ui.cloudfile.OpenJaldevelActivity;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import java.util.ArrayList;

/**
 * 打开文件帮助类
 *
 */
public class OpenFileHelper {
    /**
     * Shows currentDir in OpenJaldevelActivity. When file is non-null, the listed files are passed as
     * targets inside that directory.
     */
    private Intent buildOpenFileIntent(Activity activity, CloudFile currentDir,
                                       ArrayList<CloudFile> file) {
        Intent intent = new Intent(activity, OpenJaldevelActivity.class);
        intent.setAction("action_open_file");

        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_title_align_left", true);
        bundle.putParcelable("extra_open_dir_path", currentDir);
        // With a null list the target extra is left out, and only the directory is shown.
        if (file != null) {
            bundle.putParcelableArrayList("extra_target_file", file);
        }
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * 根据 mime 类型判断是否有应用能打开该文件，apk 和视频总是视为可打开。
     */
    static boolean canOpenFile(String fileName, Context context) {
        MimeTypeHelper systemFacadeHelper = new MimeTypeHelper();
        String mimeType = systemFacadeHelper.getMimeType(fileName);
        // A missing MIME type returns false before the apk and video shortcuts. For example, a
        // name with an unknown extension is never openable, even if it is a video.
        if (mimeType == null) {
            return false;
        }

        if ("application/vnd.android.package-archive".equals(mimeType)) {
            return true;
        }
        if (FileType.isVideo(fileName)) {
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI is built only for this query. Just the count of activities that match under
        // MATCH_DEFAULT_ONLY decides the result.
        intent.setDataAndType(Uri.parse("file:///" + fileName), mimeType);
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Unlike canOpenFile, no installed viewer is needed. Any file name with a known MIME type
     * passes.
     */
    public static boolean hasMimeType(String fileName) {
        MimeTypeHelper systemHelper = new MimeTypeHelper();
        String mimeType = systemHelper.getMimeType(fileName);
        return mimeType != null;
    }

    public static void openBtFileDialog(Context context, String filename, String remotePath, String taskFrom) {
        // The intent targets the application context. An Activity caller starts it directly, and
        // any other context needs NEW_TASK, as Android requires for starts outside an Activity.
        Intent intent = new Intent(context.getApplicationContext(), OpenFileDialog.class);
        intent.putExtra("remote_path", remotePath);
        intent.putExtra("EXTRA_KEY_IS_BT", true);
        intent.putExtra("file_name", filename);
        intent.putExtra("task_from", taskFrom);
        intent.putExtra("EXTRA_IS_GOTO_TRANSFERLISTACTIVITY", true);
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The share-link page calls {@link #buildOpenFileDialogIntent} under this name. */
    public Intent buildOpenFileIntent(Context context, String urlPath, long fileSize, String fileName, String fsId,
                                      String fimType) {
        return buildOpenFileDialogIntent(context, urlPath, fileSize, fileName, fsId, fimType);
    }

    public Intent buildOpenFileDialogIntent(Context context, String urlPath, long fileSize, String fileName, String fsId, String fimType) {
        // A null path shows a toast and returns null, so callers must check the result.
        if (urlPath == null) {
            ToastUtils.showToast(context, 2132280567);
            return null;
        }

        // PDF opens are counted before the openability check, so a PDF that cannot open is still
        // counted.
        if (FileType.isPDF(fileName)) {
            StatisticsLogForMutilFields.getInstance().updateCount("open_pdf_file_count");
        }

        // The dialog is built only when canOpenFile finds a MIME type and a viewer. Otherwise a
        // toast shows and null is returned.
        if (OpenFileHelper.canOpenFile(fileName, context)) {
            Intent intent = new Intent(context, OpenFileDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("remote_path", urlPath);
            intent.putExtra("size", fileSize);
            intent.putExtra("fid", fsId);
            intent.putExtra("file_name", fileName);
            intent.putExtra("come_from_activity", fimType);
            intent.putExtra("transmitter_tag", "2");

            return intent;
        } else {
            ToastUtils.showToast(context, 2132282842);
        }

        return null;
    }

    public void openFile(CloudFile cloudFile, Context context, String fileType) {
        try {
            String fileName = cloudFile.getFileName();
            // Image files return at once with no toast. Image preview goes through
            // ImagePreviewHelper instead.
            if (FileType.isImage(fileName)) {
                return;
            } else if (FileType.isPDF(fileName)) {
                StatisticsLogForMutilFields.getInstance().updateCount("open_pdf_file_count");
            }

            if (context == null) {
                return;
            }

            // Opening needs a network connection. Without one, a toast shows and nothing starts.
            if (!NetworkUtils.isNetworkAvailable(JaldevelApplication.getJaldevelInstance())) {
                ToastUtils.showToast(BaseApplication.getInstance().getApplicationContext(), 2132281074);
                return;
            }

            // Only a MIME type is required here, unlike buildOpenFileDialogIntent, which also
            // needs an installed viewer.
            if (hasMimeType(fileName)) {
                // The remote path is the file's path joined with its name.
                String urlPath = PathUtils.joinPath(cloudFile.getFilePath(), fileName);
                Intent intent = new Intent(context, OpenFileDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("remote_path", urlPath);
                intent.putExtra("size", cloudFile.getSize());
                intent.putExtra("server_md5", cloudFile.getServerMD5());
                intent.putExtra("fid", String.valueOf(cloudFile.getFileId()));
                intent.putExtra("file_name", cloudFile.getFileName());
                intent.putExtra("come_from_activity", fileType);
                CloudFile parentDir = cloudFile.getParent();
                // parent_path is added only when a parent directory exists.
                if (parentDir != null) {
                    String parentPath = parentDir.getFilePath();
                    intent.putExtra("parent_path", parentPath);
                }

                context.startActivity(intent);
            } else {
                ToastUtils.showToast(context, 2132282842);
            }
        } catch (CursorIndexOutOfBoundsException ex) {
        }
    }

    public void openDir(Activity activity, CloudFile currentDir) {
        Intent intent = buildOpenFileIntent(activity, currentDir, null);
        activity.startActivity(intent);
    }

    public void openParentDir(Activity activity, CloudFile file) {
        // Does nothing for a file with no parent. Otherwise the parent opens with this file as its
        // single target.
        CloudFile parentDir = file.getParent();

        if (parentDir == null) {
            return;
        }

        ArrayList<CloudFile> targetFile = new ArrayList<>();
        targetFile.add(file);
        Intent intent = buildOpenFileIntent(activity, parentDir, targetFile);
        activity.startActivity(intent);
    }

    public void openParentDirOfFiles(Activity activity, ArrayList<CloudFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // The first file's parent is used as the directory for the whole list. A null or empty
        // list does nothing.
        CloudFile parentDir = files.get(0).getParent();

        if (parentDir == null) {
            return;
        }

        Intent intent = buildOpenFileIntent(activity, parentDir, files);
        activity.startActivity(intent);
    }

    public void openDirForResult(Activity activity, CloudFile currentDir, int requestCode) {
        // Unlike buildOpenFileIntent, this sets no title-alignment extra and no target files, and
        // starts for result.
        Intent intent = new Intent(activity, OpenJaldevelActivity.class);
        intent.setAction("action_open_file");

        Bundle bundle = new Bundle(1);
        bundle.putParcelable("extra_open_dir_path", currentDir);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
    }
}
