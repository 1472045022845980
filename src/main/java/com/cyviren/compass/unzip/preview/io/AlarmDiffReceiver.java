/*
 * Handles the alarm broadcast that triggers a cloud-file diff sync. When the intent's action
 * equals alarmDiffAction, it records a receive statistic and then starts the diff task.
 * UnzipDiffAlarmScheduler sets the same field as its intent action, so both sides match on one
 * value.
 */
package com.cyviren.compass.unzip.preview.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.BroadcastStat;

/**
 * 解压专区-差量文件同步
 */
public class AlarmDiffReceiver extends BroadcastReceiver {
	public static String alarmDiffAction;
	private static String irRecentSengMent = "udiab";
	
	static {
		// If building the string throws, the error is reported and alarmDiffAction stays null. The
		// equals call in onReceive then throws, and its catch absorbs that.
		try {
			alarmDiffAction = "com." + TextUtils.getReverse(irRecentSengMent, 0, irRecentSengMent.length() - 1)
					+ ".netdisk.action.alarm_diff";
		} catch (Throwable e) {
			GaeaExceptionCatcher.handler(e);
		}
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent == null) {
			return;
		}
		
		// Any failure from the stat or launcher call goes to the crash catcher instead of leaving
		// the receiver.
		try {
			final String action = intent.getAction();
			if (action == null) {
				return;
			}
			
			if (alarmDiffAction.equals(action)) {
				BroadcastStat.reportReceive(action);
				
				CloudFileTaskLauncher.startDiffNoFrequencyCtrl(context, null);
			}
		} catch (Throwable e) {
			GaeaExceptionCatcher.handler(e);
		}
	}
}
