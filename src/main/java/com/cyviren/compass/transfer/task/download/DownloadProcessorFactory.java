/*
 * Decides how to handle a request to download a cloud file and returns a Processor that carries
 * out that decision. create asks the task generator for the existing task. resolveTaskType works
 * out whether the local copy is present, whether it changed and whether the save path changed,
 * using a scoped-storage check or a legacy one. lookupAction maps those facts and the task's
 * status through the static state table to an action code. buildProcessor turns that code into a
 * processor, counts the choice in statistics and attaches both listeners; apart from the
 * offline-status marking for new tasks, the work happens only when the caller runs process().
 */
package com.cyviren.compass.transfer.task.download;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.db.cloudimage.notify.FileLibraryNotifier;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.transfer.base.ITaskGenerator;
import com.cyviren.compass.transfer.base.OnProcessListener;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.task.IDownloadProcessorFactory;
import com.cyviren.compass.transfer.task.TransferTask;

import rubik.generate.context.jaldevel_com_jaldevel_drive_cloud_image.CloudImageContext;
import rubik.generate.context.jaldevel_com_jaldevel_drive_files.FilesContext;

public class DownloadProcessorFactory implements IDownloadProcessorFactory {

    /**
     * Action codes read as stateTable[row][column], with the row (0 to 3) and column (0 to 4)
     * chosen in lookupAction; each code picks a case in buildProcessor. Row 0 (file missing, same
     * path) gives a new task with no prior task (100), restarts the scheduler for a status 100 or
     * 104 task (105), re-pends a 105 task (104) and replaces a 110 or 106 task (101).
     */
    private static final int[][] stateTable = new int[4][];
    private final ITaskGenerator taskGenerator;
    /**
     * Set on every processor built here, after its constructor has run.
     */
    private final OnProcessListener processListener;
    /**
     * DownloadTaskRecorder.add calls this listener without a null check, so the processors that
     * add a row need it set.
     */
    private final Processor.OnAddTaskListener addTaskListener;

    static {
        // Rows: state of the local file; columns: state of the existing task
        stateTable[0] = new int[]{100, 105, 104, 101, 101};
        // Row 1 (file missing, save path changed): no task, a status 100, 104 or 105 task, or a
        // 110 task whose MD5 changed all give 100; an unchanged 110 task gives 103 and a 106 task
        // gives 101.
        stateTable[1] = new int[]{100, 100, 100, 103, 101};
        // Row 2 (file present and unchanged): with no task the file is recorded as finished (102);
        // with any task the scheduler is just restarted (105).
        stateTable[2] = new int[]{102, 105, 105, 105, 105};
        // Row 3 (file present but changed): the old file is backed up and a new task added (107),
        // and with an existing task that task's row is also replaced (108).
        stateTable[3] = new int[]{107, 108, 108, 108, 108};
    }

    public DownloadProcessorFactory(ITaskGenerator taskGenerator, OnProcessListener processListener, Processor.OnAddTaskListener addTaskListener) {
        this.taskGenerator = taskGenerator;
        this.processListener = processListener;
        this.addTaskListener = addTaskListener;
    }

    /**
     * Returns null when downloadable or the generator is missing, so callers must check the
     * result. Otherwise the generator's task, which may be null and is then read as no existing
     * task, drives the choice.
     */
    @Override
    public Processor create(IDownloadable downloadable, boolean overwrite, String account, String savePath, int priority) {
        if (downloadable == null || taskGenerator == null) {
            StringBuilder msg = new StringBuilder();
            msg.append("downloadable or mTaskGenerator is null");
            msg.append(downloadable == null);
            msg.append("--");
            msg.append(taskGenerator == null);
            return null;
        }

        // The task is cast to DownloadTask below, so the generator must return that type
        // or null.
        TransferTask task = taskGenerator.generateTask(downloadable, account, savePath);
        return buildProcessor(downloadable, task, overwrite, account, savePath, priority);
    }

    /**
     * Creates the processor for the type resolved from the state table.
     */
    private Processor buildProcessor(IDownloadable downloadable, TransferTask task, boolean overwrite, String account, String savePath, int priority) {
        Processor processor;

        // Every case assigns processor and unknown codes fall to default, so processor is never
        // null at the listener calls below.
        switch (resolveTaskType(downloadable, (DownloadTask) task, account)) {
            // 104: the existing task is reset to pending with the given priority; account and
            // savePath go into PendingStateProcessor's first two parameters.
            case 104:
                StatisticsLog.updateCount("download_file_ignore");
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_set_task_state_to_pending");
                processor = new PendingStateProcessor(account, savePath, task, priority);
                break;
            // 105 and default both restart the scheduler, and only 105 also counts the request as
            // ignored.
            case 105:
                StatisticsLog.updateCount("download_file_ignore");
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_start_scheduler");
                processor = new SchedulerStartProcessor(account, task, priority);
                break;
            // 100: the file's offline status is marked ongoing here, before process() runs. Images
            // and videos are also marked in the cloud image store, and the image URI's observers
            // are notified.
            case 100:
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_new_task");
                processor = new NewTaskProcessor(downloadable, overwrite, account, savePath, priority);
                FilesContext.setFileOfflineStatus(BaseShellApplication.getInstance(),
                        String.valueOf(downloadable.getFileId()), OfflineStatus.STATUS_ONGOING.getStatus());
                if (FileType.isImageOrVideo(downloadable.getFileName())) {
                    CloudImageContext.updateOfflineStatusByFsid(BaseShellApplication.getInstance(),
                            downloadable.getFileId(), OfflineStatus.STATUS_ONGOING.getStatus());
                    BaseShellApplication.getInstance().getContentResolver()
                            .notifyChange(FileLibraryNotifier.Images.getUri(), null, false);
                }
                break;
            // 102: the file is already there, so a finished row is recorded instead of starting a
            // download.
            case 102:
                StatisticsLog.updateCount("download_file_ignore");
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_new_finished_task");
                processor = new FinishedTaskProcessor(downloadable, overwrite, account, savePath, priority);
                break;
            case 101:
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_new_task_and_remove_last_task");
                processor = new ReplaceTaskProcessor(downloadable, task, overwrite, account, savePath, priority);
                break;
            // 103 comes only from row 1 with a status-110 task whose MD5 did not change.
            case 103:
                StatisticsLog.updateCount("download_file_ignore");
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_new_finished_task_and_copy_to_new_path");
                processor = new SelectableItem(downloadable, task, overwrite, account, savePath, priority);
                break;
            // 107 and 108 both back up the changed local file before the new download; 108 also
            // deletes the existing task's row.
            case 107:
                StatisticsLog.updateCount("download_file_create_backup_faile");
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_new_task_rename_backup");
                processor = new RenameBackupProcessor(downloadable, overwrite, account, savePath, priority);
                break;
            case 108:
                StatisticsLog.updateCount("download_file_create_backup_faile");
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_new_task_and_remove_last_task_and_rename_backup");
                processor = new ReplaceBackupProcessor(downloadable, task, overwrite, account, savePath, priority);
                break;
            default:
                StatisticsLogForMutilFields.getInstance().updateCount("download_process_jaldevel_type_start_scheduler");
                processor = new SchedulerStartProcessor(account, task, priority);
                break;
        }

        // Listeners reach the processor only here, so none of its constructors can use them.
        processor.setOnProcessListener(processListener);
        processor.setOnAddTaskListener(addTaskListener);
        return processor;
    }

    /**
     * Under scoped storage, presence is judged from the existing task's own file and the save path
     * is never treated as changed. Otherwise the cloud file's path and the save path are checked
     * directly.
     */
    private int resolveTaskType(IDownloadable downloadable, DownloadTask task, String account) {
        if (ScopedStorage.isScopedStorage()) {
            return resolveTypeWithFileCheck(downloadable, task, account);
        }
        return resolveTypeLegacy(downloadable, task, account);
    }

    /**
     * The four branches cover every combination of booleans, so dirRow always ends between 0 and
     * 3. stateCol stays -1 only for an unlisted task status, which yields 105. Example: under the
     * legacy check, no task and no local file make savePathChanged true, giving row 1, column 0
     * and code 100.
     */
    private int lookupAction(DownloadTask task,
                             boolean fileExists, boolean notEquals, boolean savePathChanged, boolean md5IsChange) {
        int dirRow = -1;
        int stateCol = -1;
        if (fileExists && notEquals) {
            dirRow = 3;
        } else if (fileExists && !notEquals) {
            dirRow = 2;
        } else if (!fileExists && savePathChanged) {
            dirRow = 1;
        } else if (!fileExists && !savePathChanged) {
            dirRow = 0;
        }

        if (task != null) {
            switch (task.status) {
                case 100:
                case 104:
                    stateCol = 1;
                    break;
                case 105:
                    stateCol = 2;
                    break;
                // A finished (110) task counts as column 0, like no task, only when the save path
                // changed and the server MD5 differs; in row 1 that gives 100, a new task.
                case 110:
                    if (dirRow == 1 && md5IsChange) {
                        stateCol = 0;
                    } else {
                        stateCol = 3;
                    }
                    break;
                case 106:
                    stateCol = 4;
                    break;
                default:
                    break;
            }
        } else {
            stateCol = 0;
        }

        int result = 105;
        if (-1 != dirRow && -1 != stateCol) {
            result = stateTable[dirRow][stateCol];
        }
        return result;
    }

    /**
     * The local file counts as present only when the existing task has status 110 and its
     * localFile still exists, so rows 2 and 3 need a 110 task. Row 1 is never reached here,
     * because savePathChanged is passed as false. The file counts as changed when its
     * last-modified time differs from AppStartupHelper's value or the MD5s differ.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int resolveTypeWithFileCheck(IDownloadable downloadable,
                                         DownloadTask task, String account) {
        long file_lastModified =
                AppStartupHelper.getLastModified(downloadable.getFilePath(), account);
        boolean DbLastModifiedChanged = false;
        boolean dbTaskDownloadedAndVisiable = false;
        if (task != null && 110 == task.status) {
            dbTaskDownloadedAndVisiable = task.localFile.exists();
            if (dbTaskDownloadedAndVisiable) {
                DbLastModifiedChanged = task.localFile.getLastModified() != file_lastModified;
            }
        }

        // Videos skip the MD5 comparison, so for them only a timestamp difference marks the file
        // as changed.
        boolean cloudFileIsVideo = FileType.isVideo(downloadable.getFileName());
        // 上一个任务的md5
        String dbTaskMd5 = task == null ? null : task.md5;
        boolean md5IsChange = false;
        if (!cloudFileIsVideo) {
            md5IsChange = isMd5Changed(downloadable.getServerMD5(), dbTaskMd5);
        }
        boolean notEquals = DbLastModifiedChanged ? DbLastModifiedChanged : md5IsChange;
        return lookupAction(task,
                dbTaskDownloadedAndVisiable, notEquals, false, md5IsChange);
    }

    /**
     * Existence and modification are read for the cloud file's path through AppStartupHelper, and
     * a differing MD5 also marks the file as changed.
     */
    private int resolveTypeLegacy(IDownloadable downloadable,
                                  DownloadTask task, String account) {
        String filePath = downloadable.getFilePath();
        boolean fileExists = AppStartupHelper.isFileExist(filePath);
        boolean notEquals = AppStartupHelper
                .isModified(filePath,
                        AppStartupHelper
                                .getLastModified(downloadable.getFilePath(), account));

        String dbTaskMd5 = task == null ? null : task.md5;
        boolean md5IsChange = false;
        if (!FileType.isVideo(downloadable.getFileName())) {
            md5IsChange = isMd5Changed(downloadable.getServerMD5(), dbTaskMd5);
        }
        notEquals = notEquals ? notEquals : md5IsChange;


        // Stays empty when the parent or its path cannot be read, so the comparison uses the
        // default download directory alone.
        String targetParentPath = "";
        try {
            targetParentPath = downloadable.getParent().getFilePath();
        } catch (Exception e) {
            // do nothing
        }
        return lookupAction(task,
                fileExists, notEquals, isSavePathChanged(task, targetParentPath),
                md5IsChange);
    }

    /**
     * Whether the path of the existing task differs from the current target path.
     *
     * @return true if there is no existing task or its path differs
     */
    private boolean isSavePathChanged(final DownloadTask dbTask, final String parentPath) {
        if (dbTask == null) {
            return true;
        }

        // The default directory and the cloud parent path are joined without adding a separator,
        // e.g. D and /photos give D/photos, and both sides are formatted before they are compared.
        String dbTaskPath = PathUtils.formatPath(dbTask.getLocalPath());
        String targetPath = parentPath;
        String downloadDirPath = DownloadPathUtils.getDefaultDirectory(BaseApplication.getInstance());
        String currentPath = PathUtils.formatPath(downloadDirPath + targetPath);
        return !dbTaskPath.equals(currentPath);
    }

    /**
     * Reports a change only when both hashes are non-empty and differ; a missing hash on either
     * side counts as unchanged.
     */
    private boolean isMd5Changed(String serverMd5, String localMd5) {
        return !TextUtils.isEmpty(serverMd5)
                && !TextUtils.isEmpty(localMd5)
                && !localMd5.equals(serverMd5);
    }
}
