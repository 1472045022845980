/*
 * Sends app statistics events to stats objects from StatsManager through one lazily created shared
 * instance. Most public methods are aliases for a few core calls. These are field logging on the
 * NEW stats through logBatch, counting through logWithValue, a key suffix for untyped events, and
 * file-name categorising. Only logMonitor writes to the MONITOR stats, and only logAndFlush
 * flushes.
 */
package com.cyviren.compass.statistics;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

import java.util.List;

public class StatisticsLogForMutilFields {

	/**
	 * The volatile field lets threads see the instance written inside the lock when they run the
	 * unlocked first check.
	 */
	private static volatile StatisticsLogForMutilFields instance;

	protected StatisticsLogForMutilFields() {

	}

	/**
	 * The unlocked check skips the lock once the instance exists. The second check inside the lock
	 * stops two threads that both saw null from each creating an instance.
	 */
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

	public static StatisticsLogForMutilFields getDefaultInstance() {
		return getInstance();
	}

	/**
	 * Callers pass the type before the key, but it reaches logWithValue as the second argument.
	 */
	public void logWithType(int type, String key, String... args) {
		StatsManager.getInstance().getStats(StatisticsType.NEW).logWithValue(key, type, args);
	}
	public void logCount(String key, int count){
		// Passes null as the field list, where updateCount passes an empty array.
		StatsManager.getInstance().getStats(StatisticsType.NEW).logWithValue(key, count, null);
	}

	/**
	 * Appends "&type::ignore" to the key when no_type is set.
	 */
	public void logNoType(String key, boolean no_type, String... args) {
		// For example, key "share" with no_type true is logged as "share&type::ignore"; with false
		// the key is unchanged.
		if(no_type)
			key += "&type::ignore";
		logBatch(key, args);
	}

	public void logBatch(String key, String... args) {
		// The key is recorded before the fields are logged; logAndFlush skips this recording.
		event.trace.recorder.core.buffer.EventRecorder.record(key);
		StatsManager.getInstance().getStats(StatisticsType.NEW).logFields(key, args);
	}

	public void logAndFlush(String key, String... args) {
		StatsManager.getInstance().getStats(StatisticsType.NEW).logFields(key, args);
		StatsManager.getInstance().getStats(StatisticsType.NEW).flush();
	}

	/**
	 * Logs the key together with the category of the given file name.
	 */
	public void logFileType(String listPrefix, String fileName) {
		// A null or empty name logs nothing. The checks run in order and the first match wins, so
		// a name accepted by two checks gets the earlier category.
		if (fileName != null && !"".equals(fileName)) {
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
		if (fileNamesList == null || fileNamesList.size() == 0) {
			return;
		} else {
			final int size = fileNamesList.size();
			for (int i = 0; i < size; ++i) {
				if (fileNamesList.get(i) == null
						|| "".equals(fileNamesList.get(i))) {
					continue;
				}
				logFileType(listPrefix, fileNamesList.get(i));
			}
		}
	}

	public void logMonitor(String failed_name) {
		// Uses the MONITOR stats; every other logging method here uses NEW.
		StatsManager.getInstance().getStats(StatisticsType.MONITOR).logMonitor(failed_name);
	}

	// The names callers use for the methods above.

	public void logEvent(String key, String... args) { logBatch(key, args); }
	public void log(String key, String... args) { logBatch(key, args); }
	public void logKey(String key, String... args) { logBatch(key, args); }
	public void logFields(String key, String... args) { logBatch(key, args); }
	public void report(String key, String... args) { logBatch(key, args); }
	public void reportEvent(String key, String... args) { logBatch(key, args); }
	public void recordEvent(String key, String... args) { logBatch(key, args); }
	public void reportWithDetail(String key, String... args) { logBatch(key, args); }
	public void reportValues(String key, String... args) { logBatch(key, args); }

	/** Counts one occurrence of the event (with its fields, if any). */
	public void updateCount(String key, String... args) {
		// Each call adds 1.
		StatsManager.getInstance().getStats(StatisticsType.NEW).logWithValue(key, 1, args);
	}
	/**
	 * With one argument only the varargs updateCount applies, so onEvent("open") logs ("open", 1,
	 * {}).
	 */
	public void updateEventCount(String key) { updateCount(key); }
	public void countEvent(String key) { updateCount(key); }
	public void update(String key) { updateCount(key); }
	public void onEvent(String key) { updateCount(key); }

	/**
	 * The int overload logs the given count: updateCount("k", 3) logs 3, while updateCount("k",
	 * "3") logs 1 with field "3".
	 */
	public void updateCount(String key, int count) { logCount(key, count); }
	public void updateCountBy(String key, int count) { logCount(key, count); }
	public void reportValue(String key, int count) { logCount(key, count); }
	public void logIntEvent(String key, int count) { logCount(key, count); }
	public void addValue(String key, int value) { logCount(key, value); }
	public void putInt(String key, int value) { logCount(key, value); }
	public void reportCount(String key, String... args) { updateCount(key, args); }

	/**
	 * The value becomes logWithType's type argument.
	 */
	public void logValue(int value, String key, String... args) { logWithType(value, key, args); }
	public void logEventWithCode(int value, String key, String... args) { logWithType(value, key, args); }

	/**
	 * A boolean cannot bind to the String varargs, so logEvent("k", true) resolves here; report
	 * and reportEvent overload the same way.
	 */
	public void logEvent(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void logEventIgnoreType(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void logEventWithFlag(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void logWithFlag(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void reportEventWithFlag(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void reportEvent(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void reportEventWithOption(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void updateValue(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void updateCountWithValue(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void report(String key, boolean noType, String... args) { logNoType(key, noType, args); }
	public void updateCountWithFlag(String key, boolean noType, String... args) { logNoType(key, noType, args); }

	public void logFileTypeEvent(String listPrefix, String fileName) { logFileType(listPrefix, fileName); }
	public void logFileTypeEvents(String listPrefix, List<String> fileNames) { logFileTypes(listPrefix, fileNames); }
	public void reportWithList(String listPrefix, List<String> fileNames) { logFileTypes(listPrefix, fileNames); }

	/**
	 * Interface fields are implicitly public, static and final; keys and KEYS refer to one array,
	 * so an element written through either name shows through both.
	 */
	public interface StatisticsKeys{
		public static final String[] keys = new String[]{"basic_permission", "quick_setting", "sms", "contract",
				"location", "camera", "call_log", "phone_forget", "mobile_search", "p2p_share", "storage"};
		public static final String[] KEYS = keys;
	}
}
