/*
 * Builds the local OfflineTask model from four sources: the add-task reply, cloud file listings,
 * and the server's task-list and task-progress replies. Static factories copy fields across, turn
 * server timestamps from seconds into milliseconds and map server statuses onto
 * OfflineResourceEnum codes. The shared helpers setFileName and buildFilePath derive display names
 * and paths, choosing between task name, source URL and save path. The two REST list converters
 * keep only entries whose result is 0 and use each map key as the task id.
 */
package com.cyviren.compass.offlinedownload.module;

import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 离线下载任务
 *
 */
public class OfflineTask {
	
	public String taskId;
	/**
	 * -1 is TASK_INVALID; it stays so when a factory sets no status, as for a rapid-download add
	 * reply.
	 */
	public int status = -1;
	public long createTime;
	public long startTime;
	public long finishTime;
	public long fileSize;
	public long finishedSize;
	public String fileId;
	public String sourceUrl;
	public String path;
    public String fileName;
    /**
     * Both stay -1 unless set: only fromRestTaskInfo sets odType, and only fromRestTaskInfo and
     * fromCloudFile set fileCategory.
     */
    public int odType = -1;
    public int fileCategory = -1;
	
	public static OfflineTask fromAddRestTaskResponse(AddRestTaskResponse response) {
		OfflineTask offlineTask = new OfflineTask();
		offlineTask.taskId = response.taskId;
		
		// Only a non-rapid add (rapidDownload 0) is marked DOWNLOADING with all three times set to
		// now. Otherwise status keeps -1 and the times stay 0.
		if (response.rapidDownload == 0) {
			offlineTask.status = OfflineResourceEnum.DOWNLOADING.valueOf();
			long currentTime = System.currentTimeMillis();
			offlineTask.createTime = currentTime;
			offlineTask.startTime = currentTime;
			offlineTask.finishTime = currentTime;
		}
		return offlineTask;
	}
	
	public static ArrayList<OfflineTask> fromCloudFileList(List<CloudFile> files, boolean isDownLoadDoc) {
		ArrayList<OfflineTask> offlineTaskList = new ArrayList<OfflineTask>();
		// Unlike the REST converters, a null or empty list raises an exception instead of
		// returning an empty list.
		if (files == null || files.size() == 0) {
			throw new IllegalArgumentException("files is null or size ==0");
		}
		int nCount = files.size();
		for (int i = 0; i < nCount; ++i) {
			CloudFile cloudFile = files.get(i);
			// Files with an empty path are skipped, so the result can be shorter than the input.
			if (!TextUtils.isEmpty(cloudFile.path)) {
				offlineTaskList.add(fromCloudFile(cloudFile, isDownLoadDoc));
			}
		}
		return offlineTaskList;
	}
	
	public static OfflineTask fromCloudFile(CloudFile file, boolean isDownLoadDoc) {
		long curentTime = System.currentTimeMillis();
		OfflineTask offlineTask = new OfflineTask();
		offlineTask.createTime = curentTime;
		offlineTask.fileSize = file.size;
		// A cloud file already exists, so finishedSize equals fileSize and the task is recorded as
		// DOWNLOAD_COMPLETE with all times set to now.
		offlineTask.finishedSize = file.size;
		offlineTask.startTime = curentTime;
		offlineTask.finishTime = curentTime;
		// fileId is filled only for document downloads; otherwise it stays null.
		if (isDownLoadDoc) {
			String toastText = "file id =" + file.id;
			offlineTask.fileId = String.valueOf(file.id);
		}
		offlineTask.fileCategory = file.category;
		offlineTask.path = file.path;
		offlineTask.fileName = file.filename;
		offlineTask.status = OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf();
		return offlineTask;
	}
	
	public static ArrayList<OfflineTask> fromRestTaskListResponse(
			QueryRestTaskListResponse response) {
		ArrayList<OfflineTask> offlineTaskList = new ArrayList<OfflineTask>();
		if (response.restTaskList == null || response.restTaskList.size() <= 0) {
			return offlineTaskList;
		}
		// The map is keyed by task id, and HashMap iteration order is unspecified, so the result
		// list has no defined order.
		Set<Map.Entry<String, RestTaskInfo>> entries = response.restTaskList.entrySet();
		Iterator<Map.Entry<String, RestTaskInfo>> iterator = entries.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, RestTaskInfo> entry = iterator.next();
			RestTaskInfo restTaskInfo = entry.getValue();
			// A nonzero result marks a per-task error, and that entry is dropped.
			if (restTaskInfo.result == 0) {
				offlineTaskList.add(fromRestTaskInfo(entry.getKey(), restTaskInfo));
			}
		}
		return offlineTaskList;
	}
	
	public static ArrayList<OfflineTask> fromRestTaskProgressResponse(QueryRestTaskProgressResponse response) {
		ArrayList<OfflineTask> offlineTaskList = new ArrayList<OfflineTask>();
		// A null response or an empty map both give an empty list.
		if (response == null) {
			return offlineTaskList;
		}
		
		if (response.restTaskProgressList == null || response.restTaskProgressList.size() <= 0) {
			return offlineTaskList;
		}
		Set<Map.Entry<String,RestTaskProgressInfo>> ss = response.restTaskProgressList.entrySet();
		for (Map.Entry<String, RestTaskProgressInfo> entry : ss) {
			RestTaskProgressInfo restTaskProgressInfo = entry.getValue();
			if (restTaskProgressInfo.result == 0) {
				offlineTaskList.add(fromRestTaskProgressInfo(entry.getKey(), restTaskProgressInfo));
			}
		}
		return offlineTaskList;
	}

	public static OfflineTask fromRestTaskInfo(String taskId, RestTaskInfo restTaskInfo) {
		OfflineTask offlineTask = new OfflineTask();
		// Server times are in seconds; for example 1500000000 becomes 1500000000000 ms.
		offlineTask.createTime = (long) (restTaskInfo.createTime * 1000l);
		offlineTask.fileSize = restTaskInfo.fileSize;
		// For BT tasks, buildFilePath joins savePath with the single file name or the task name.
		// Other tasks use savePath as the full path.
		if (restTaskInfo.isBT()) {
			offlineTask.path = buildFilePath(restTaskInfo.savePath, restTaskInfo.taskName, restTaskInfo.fileList);
		} else {
			offlineTask.path = restTaskInfo.savePath;
		}
		offlineTask.sourceUrl = restTaskInfo.sourceUrl;
		offlineTask.status = restTaskInfo.status;
		offlineTask.odType = restTaskInfo.odType;
		offlineTask.taskId = taskId;		
		//任务名优先取task_name；为空时BT任务取sourceUrl最后一段，其它任务取保存路径最后一段
		if (restTaskInfo.isBT()) {
			setFileName(restTaskInfo.taskName, offlineTask.sourceUrl, offlineTask);
		} else {
			setFileName(restTaskInfo.taskName, offlineTask.path, offlineTask);
		}
		// fsid is numeric, so fileId is always a digit string here and never null.
		offlineTask.fileId = String.valueOf(restTaskInfo.fsid);
		if (restTaskInfo.isBT()) {
			// BT tasks get the fixed category 7; other tasks get the category FileType derives
			// from the path.
			offlineTask.fileCategory = 7;
		} else {
			offlineTask.fileCategory = FileType.getType(offlineTask.path, false).getFileCategory();
		}
		return offlineTask;
	}

	public static OfflineTask fromRestTaskProgressInfo(String taskId,
			RestTaskProgressInfo restTaskProgressInfo) {
		OfflineTask offlineTask = new OfflineTask();
		offlineTask.taskId= taskId;
		offlineTask.createTime = (long) (restTaskProgressInfo.createTime * 1000l);
		offlineTask.fileSize = restTaskProgressInfo.fileSize;
		offlineTask.finishedSize = restTaskProgressInfo.finishedSize;
		offlineTask.startTime = (long) (restTaskProgressInfo.startTime * 1000l);
		offlineTask.finishTime = (long) (restTaskProgressInfo.finishTime * 1000l);
		// Unlike fromRestTaskInfo, this method does not use isBT. It treats the task as a folder
		// when savePath ends with a separator, and the name then falls back to sourceUrl instead
		// of the path.
		if (isDirectoryPath(restTaskProgressInfo.savePath)) {
			setFileName(restTaskProgressInfo.taskName, restTaskProgressInfo.sourceUrl, offlineTask);
		} else {
			setFileName(restTaskProgressInfo.taskName, restTaskProgressInfo.savePath, offlineTask);
		}
		if (isDirectoryPath(restTaskProgressInfo.savePath)) {
			offlineTask.path = buildFilePath(restTaskProgressInfo.savePath,
					restTaskProgressInfo.taskName, restTaskProgressInfo.fileList);
		} else {
			offlineTask.path = restTaskProgressInfo.savePath;
		}
		offlineTask.sourceUrl = restTaskProgressInfo.sourceUrl;
		// This rewrites the status on the given info object as well, so the caller's object holds
		// DOWNLOAD_CANCEL (8) instead of TASK_EXISTS (7) afterwards.
		if (restTaskProgressInfo.status == OfflineResourceEnum.TASK_EXISTS.valueOf()) {
			restTaskProgressInfo.status = OfflineResourceEnum.DOWNLOAD_CANCEL.valueOf();	//服务端返回任务已存在时,本地状态显示为手动取消
		}
		offlineTask.status = restTaskProgressInfo.status;
		offlineTask.fileId = String.valueOf(restTaskProgressInfo.fsid);
		return offlineTask;
	}
	
	public static boolean isTorrentFile(String sourceUrl) {
		// Checks the .torrent suffix without regard to case, lowercasing in the default locale;
		// for example "A.TORRENT" gives true.
		return sourceUrl.toLowerCase(Locale.getDefault()).endsWith(".torrent");
	}
	
	public static boolean isDirectoryPath(String savePath) {
		// A path counts as a directory only when it ends with the platform separator: "/dl/" does,
		// "/dl" does not.
		return savePath.endsWith(File.separator);
	}
	
	public static boolean isUrl(CharSequence urls) {  
		String rule = "^(http://|https://|ftp://|magnet:|ed2k://).+";
		String log = "url=" + urls + " rule =" + rule;
		Pattern p = Pattern.compile(rule, Pattern.CASE_INSENSITIVE);
        Matcher m = null;
        
        m = p.matcher(urls); 
        return m.matches();
    }

	/**
	 * Sets fileName to the last '/'-separated segment of taskName, or of sourceUrlOrPath when
	 * taskName is empty. split drops trailing empty segments, so "dir/" gives "dir". A taskName
	 * made only of slashes yields no segments, which leaves fileName unchanged and skips the
	 * fallback.
	 */
	private static void setFileName(String taskName, String sourceUrlOrPath, OfflineTask offlineTask) {
		if (!TextUtils.isEmpty(taskName)) {
			String[] split = taskName.split("/");
			if (split != null && split.length > 0) {
				offlineTask.fileName = split[split.length -1];	//取服务器响应task_name
			}
		} else if (!TextUtils.isEmpty(sourceUrlOrPath)){
			String[] split = sourceUrlOrPath.split("/");
			if (split != null && split.length > 0) {
				offlineTask.fileName = split[split.length -1];
			}
		}
	}
	
	/**
	 * The pieces are joined without adding a separator, so savePath is expected to end with one.
	 * For example, savePath "/dl/" with one file "a.mkv" gives "/dl/a.mkv". With several files, or
	 * one file that PathUtils gives a parent for, and taskName "show", it gives "/dl/show".
	 */
	public static String buildFilePath(String savePath, String taskName, ArrayList<RestTaskFileListInfo> fileList) {
		//单文件且无上级目录时直接拼接文件名
		if (fileList != null && fileList.size() == 1
				&& TextUtils.isEmpty(PathUtils.getParentPath(fileList.get(0).fileName))) {
			return savePath + fileList.get(0).fileName;
		}
		return savePath + taskName;
	}
	
}
