package report.cloud.file.manager.failed.dialog;

import task.core.android.common.base.monitor.TaskMonitor;

/**
 * The file-manager task monitor ({@link TaskMonitor}) under the name the progress screen uses when
 * the user dismisses a failed task: report() marks the task as over.
 */
public class FileManagerReporter extends TaskMonitor {
}
