package com.cyviren.compass.statistics;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

import java.util.List;

public class StatisticsLogForMutilFields {

	/**
	 * Volatile so the double-checked lock below never hands another thread a partly built
	 * instance.
	 */
	private static volatile StatisticsLogForMutilFields instance;

	protected StatisticsLogForMutilFields() {

	}

	public static StatisticsLogForMutilFields getInstance() {
		if (instance == null) {
			synchronized (StatisticsLogForMutilFields.class) {
				if (instance == null) {
					instance = new StatisticsLogForMutilFields();
				}
			}
		}
		return instance;
	}

	public void logWithType(int type, String key, String... args) {
		StatsManager.getInstance().getStats(StatisticsType.NEW).logWithValue(key, type, args);
	}
	public void logCount(String key, int count){
		// The count goes in the same int slot that logWithType uses for the type.
		StatsManager.getInstance().getStats(StatisticsType.NEW).logWithValue(key, count, null);
	}

	/**
	 * Appends "&type::ignore" to the key when no_type is set.
	 */
	public void logNoType(String key, boolean no_type, String... args) {
		// Only the append is conditional, e.g. "open" becomes "open&type::ignore".
		if(no_type)
			key += "&type::ignore";
		logBatch(key, args);
	}

	public void logBatch(String key, String... args) {
		StatsManager.getInstance().getStats(StatisticsType.NEW).logFields(key, args);
	}

	public void logAndFlush(String key, String... args) {
		// Logs the fields, then flushes the NEW stats right away.
		StatsManager.getInstance().getStats(StatisticsType.NEW).logFields(key, args);
		StatsManager.getInstance().getStats(StatisticsType.NEW).flush();
	}

	/**
	 * Logs the key together with the category of the given file name.
	 */
	public void logFileType(String listPrefix, String fileName) {
		// A null or empty name logs nothing.
		if (fileName != null && !"".equals(fileName)) {
			// The first matching category wins, so a name that fits several is logged once.
			if (FileType.isMusic(fileName)) {
				logBatch(listPrefix, "audio");
			} else if (FileType.isDoc(fileName)) {
				logBatch(listPrefix, "doc");
			} else if (FileType.isVideo(fileName)) {
				logBatch(listPrefix, "video");
			} else if (FileType.isImage(fileName)) {
				logBatch(listPrefix, "image");
			}else if (FileType.isApp(fileName)) {
				logBatch(listPrefix, "app");
			}else if (FileType.isZipFile(fileName)) {
				logBatch(listPrefix, "zip");
			} else {
				logBatch(listPrefix, "other");
			}
		}
	}

	/**
	 * Logs the file category for every non-empty name in the list.
	 */
	public void logFileTypes(String listPrefix, List<String> fileNamesList) {
		// A null or empty list logs nothing.
		if (fileNamesList == null || fileNamesList.size() == 0) {
			return;
		} else {
			final int size = fileNamesList.size();
			for (int i = 0; i < size; ++i) {
				// Null and empty names are skipped here as well as in logFileType.
				if (fileNamesList.get(i) == null
						|| "".equals(fileNamesList.get(i))) {
					continue;
				}
				logFileType(listPrefix, fileNamesList.get(i));
			}
		}
	}

	public void logMonitor(String failed_name) {
		StatsManager.getInstance().getStats(StatisticsType.MONITOR).logMonitor(failed_name);
	}

	public interface StatisticsKeys{
		public static final String[] keys = new String[]{"basic_permission", "quick_setting", "sms", "contract",
				"location", "camera", "call_log", "phone_forget", "mobile_search", "p2p_share", "storage"};
	}
}
