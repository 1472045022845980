/*
 * Chooses and builds the processor that turns a requested download into changes to the task table.
 * create gets a FileInfo from the injected generator and returns null if there is none. It then
 * looks up any existing task with the task generator. resolveType picks an Action from whether a
 * file exists, whether the default path changed, and the task's status, using getType and
 * actionTable. createProcessor builds the matching Processor, logs a statistics event, and
 * attaches both listeners to it.
 */
package com.cyviren.compass.ui.personalpage.download.processor;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.jaldevel.drive.cloudfile.base.IDownloadable;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.ScopedStorage;
import com.cyviren.compass.base.settings.DownloadPathUtils;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.transfer.base.FileInfo;
import com.cyviren.compass.transfer.base.IFileInfoGenerator;
import com.cyviren.compass.transfer.base.ITaskGenerator;
import com.cyviren.compass.transfer.base.OnProcessListener;
import com.cyviren.compass.transfer.base.Processor;
import com.cyviren.compass.transfer.task.IDownloadProcessorFactory;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transfer.task.download.PendingStateProcessor;

/**
 * 生成下载task之后的处理（生成新任务、更新老任务、标记为已添加任务等）
 *
 */

public class DownloadProcessorFactory implements IDownloadProcessorFactory {

    // 行：文件存在性与默认路径变化；列：0 无任务，1-4 按已有任务的类型
    private static final int[][] actionTable = new int[][] {
            // 文件不存在，默认路径未变
            {
                    Action.NEW_TASK,
                    Action.START_SCHEDULER,
                    Action.STATE_PENDING,
                    Action.NEW_TASK_AND_REMOVE_LAST_TASK,
                    Action.NEW_TASK_AND_REMOVE_LAST_TASK
            },
            // 文件不存在，默认路径已变
            {
                    Action.NEW_TASK,
                    Action.NEW_TASK,
                    Action.NEW_TASK,
                    Action.NEW_FINISHED_TASK_AND_COPY_TO_NEW_PATH,
                    Action.NEW_TASK_AND_REMOVE_LAST_TASK
            },
            // 文件已存在
            {
                    Action.NEW_FINISHED_TASK,
                    Action.START_SCHEDULER,
                    Action.START_SCHEDULER,
                    Action.START_SCHEDULER,
                    Action.START_SCHEDULER
            }
    };

    /**
     * The two listeners go to every processor built here. The two generators are called once per
     * create call.
     */
    private final Processor.OnAddTaskListener addTaskListener;
    private final OnProcessListener listener;
    private final IFileInfoGenerator fileInfoGenerator;
    private final ITaskGenerator taskGenerator;

    public DownloadProcessorFactory(IFileInfoGenerator fileInfoGenerator, ITaskGenerator taskGenerator, OnProcessListener listener, Processor.OnAddTaskListener addTaskListener) {
        this.fileInfoGenerator = fileInfoGenerator;
        this.taskGenerator = taskGenerator;
        this.listener = listener;
        this.addTaskListener = addTaskListener;
    }

    /**
     * Each action maps to one processor class. NEW_FINISHED_TASK, STATE_PENDING, START_SCHEDULER
     * and NEW_FINISHED_TASK_AND_COPY_TO_NEW_PATH also increment the download_file_ignore counter.
     * NEW_TASK and NEW_TASK_AND_REMOVE_LAST_TASK do not.
     */
    private Processor createProcessor(FileInfo fileInfo, TransferTask task, boolean overwrite, String localDir, String fileName, int from) {
        Processor processor;
        int type = resolveType(fileInfo, task);
        switch (type) {
            case Action.NEW_FINISHED_TASK:
                StatisticsLogForMutilFields.getInstance().logEvent("download_process_share_type_new_finished_task");
                StatisticsLog.updateCount("download_file_ignore");
                processor = new FinishedTaskProcessor(fileInfo, overwrite, localDir, fileName);
                break;
            case Action.NEW_TASK:
                StatisticsLogForMutilFields.getInstance().logEvent("download_process_share_type_new_task");
                processor = new NewTaskProcessor(fileInfo, overwrite, localDir, fileName);
                break;
            case Action.STATE_PENDING:
                StatisticsLogForMutilFields.getInstance().logEvent("download_process_share_type_set_task_state_to_pending");
                StatisticsLog.updateCount("download_file_ignore");
                processor = new PendingStateProcessor(localDir, fileName, task, from);
                break;
            case Action.START_SCHEDULER:
                StatisticsLogForMutilFields.getInstance().logEvent("download_process_jaldevel_type_start_scheduler");
                StatisticsLog.updateCount("download_file_ignore");
                processor = new NotifyProcessor(task);
                break;
            case Action.NEW_FINISHED_TASK_AND_COPY_TO_NEW_PATH:
                StatisticsLogForMutilFields.getInstance().logEvent("download_process_share_type_new_finished_task_and_copy_to_new_path");
                StatisticsLog.updateCount("download_file_ignore");
                processor = new CopyToNewPathProcessor(fileInfo, task, overwrite, localDir, fileName);
                break;
            case Action.NEW_TASK_AND_REMOVE_LAST_TASK:
                StatisticsLogForMutilFields.getInstance().logEvent("download_process_share_type_new_task_and_remove_last_task");
                processor = new ReplaceTaskProcessor(fileInfo, task, overwrite, localDir, fileName);
                break;
            default:
                StatisticsLogForMutilFields.getInstance().logEvent("download_process_jaldevel_type_start_scheduler");
                processor =  new NotifyProcessor(task);
        }
        String logMessage = "type = " + type;
        // The listeners are attached only after the processor is constructed, so its constructor
        // never sees them.
        processor.setOnProcessListener(this.listener);
        processor.setOnAddTaskListener(this.addTaskListener);
        return processor;
    }

    /**
     * 检查分享文件状态；返回结果为action，参考 {@link DownloadProcessorFactory.Action}，并且各个action的含义参考
     * {@link DownloadProcessorFactory#actionTable} 的注释。
     *
     * @param fileInfo 要下载的文件信息
     * @param task     文件在当前app中的下载任务信息
     * @return type Action type
     */
    private int resolveType(FileInfo fileInfo, TransferTask task) {
        // Scoped storage checks only the existing task's own file and never treats the path as
        // changed. Legacy storage checks the new file's location and compares directories.
        if (ScopedStorage.isScopedStorage()) {
            return resolveTypeApi26(fileInfo, task);
        } else {
            return resolveTypeLegacy(fileInfo, task);
        }
    }

    /**
     * actionTable is indexed [row][column]. The row is 2 whenever the file exists; otherwise it is
     * 1 or 0 depending on the path change. The column is 0 with no task, 1 for status 100 or 104,
     * 2 for 105, 3 for 110 and 4 for 106. Any other status gives -1, which becomes
     * START_SCHEDULER. Example: file missing, path unchanged, task status 105 gives [0][2],
     * STATE_PENDING.
     */
    private int getType(TransferTask task, boolean isExist, boolean isDefaultPathChanged) {
        int row, column;
        if (isExist) {
            row = 2;
        } else if (!isExist && isDefaultPathChanged) {
            row = 1;
        } else if (!isExist && !isDefaultPathChanged) {
            row = 0;
        } else {
            row = -1;
        }

        if (null != task) {
            int taskType = task.status;
            if (104 == taskType
                    || 100 == taskType) {
                column = 1;
            } else if (105 == taskType) {
                column = 2;
            } else if (110 == taskType) {
                column = 3;
            } else if (106 == taskType) {
                column = 4;
            } else {
                column = -1;
            }
            // This overrides the table. With a changed default path, a finished (110) task of
            // transmitter type "3" gets a plain NEW_TASK instead of the finished-and-copy action.
            if (1 == row && 3 == column && "3".equals(task.transmitterType)) {
                return actionTable[0][0];
            }
        } else {
            column = 0;
        }
        String logMessage = "getType row = " + row + " column = " + column;

        // 完全不知道该怎么处理的，都走最普通逻辑
        if (-1 == row || -1 == column) {
            return Action.START_SCHEDULER;
        }

        return actionTable[row][column];
    }

    /**
     * resolve type for legacy storage
     */
    private int resolveTypeLegacy(FileInfo fileInfo, TransferTask task) {
        // Existence is checked on the new FileInfo's local file, not on the old task's file.
        boolean exist = fileInfo.localFile.exists();
        boolean flag = isDefaultPathChanged(task);
        return getType(task, exist, flag);
    }

    /**
     * resolve type for scoped storage
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int resolveTypeApi26(FileInfo fileInfo, TransferTask task) {
        // exist becomes true only for an existing task with status 110 whose own local file is
        // present. With flag fixed to false, the row is 0 or 2. Example: task status 106 gives row
        // 0, column 4, NEW_TASK_AND_REMOVE_LAST_TASK.
        boolean exist = false;
        if (null != task && task.status == 110) {
            exist = task.localFile.exists();
        }
        boolean flag = false;
        return getType(task, exist, flag);
    }

    /**
     * A missing task counts as changed. Example: on legacy storage with no task and no file, the
     * row is 1 and the column is 0, giving NEW_TASK.
     */
    private boolean isDefaultPathChanged(TransferTask task) {
        if (null == task) {
            return true;
        }
        String taskLocalPath = PathUtils.getParentPath(task.getLocalPath());
        // 获取到的新的默认下载路径
        Context context = BaseApplication.getInstance();
        String defaultDownloadDir = DownloadPathUtils.getDefaultDirectory(context);
        // Removes one trailing slash before an exact, case-sensitive string comparison. Example: a
        // default of "/storage/dl/" is compared as "/storage/dl".
        if (defaultDownloadDir.endsWith("/")) {
            defaultDownloadDir = defaultDownloadDir.substring(0, defaultDownloadDir.length() - 1);
        }
        String logTaskPath = "isDefaultDownloadPathChangedOnTask taskLocalPath = " + taskLocalPath;
        String logDefaultDir = "isDefaultDownloadPathChangedOnTask defaultDownloadDir = " + defaultDownloadDir;
        return !taskLocalPath.equals(defaultDownloadDir);
    }

    @Override
    public Processor create(IDownloadable downloadable, boolean overwrite, String fileName, String localDir, int from) {
        // may be null
        FileInfo fileInfo = fileInfoGenerator.createFileInfo(downloadable);
        if (fileInfo == null) {
            return null;
        }

        // A null task here means column 0 in actionTable.
        TransferTask task = taskGenerator.generateTask(downloadable, fileName,localDir);
        //according fileInfo and task , generate Processor
        return createProcessor(fileInfo, task, overwrite, fileName, localDir, from);
    }


    /**
     * These codes are only compared against resolveType results, never against task.status, even
     * though both use numbers from 100 up.
     */
    private static class Action {

        /**
         * 新建下载任务
         */
        public static final int NEW_TASK = 100;
        /**
         * 删除老的下载任务，新建下载任务
         */
        public static final int NEW_TASK_AND_REMOVE_LAST_TASK = 101;
        /**
         * 新建已完成任务
         */
        public static final int NEW_FINISHED_TASK = 102;
        /**
         * 新建已完成任务，并复制到新的路径
         */
        public static final int NEW_FINISHED_TASK_AND_COPY_TO_NEW_PATH = 103;
        /**
         * 将已有任务的状态改为pending
         */
        public static final int STATE_PENDING = 104;
        /**
         * 通知下载引擎
         */
        public static final int START_SCHEDULER = 105;
    }
}
