/*
 * Holds backup limits: an interval plus photo-count thresholds for today, seven days and thirty
 * days, each with a built-in default that JSON can override. Empty or null input keeps the
 * defaults; otherwise Gson parses a temporary instance whose values are copied over, and parse
 * errors are swallowed outside debug builds. reportBackupConfigChanged is a separate notification
 * and reads none of these values.
 */
package com.cyviren.compass.base.settings;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jaldevel.drive.kernel.util.debug.DebugConfig;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.base.utils.MessageDispatcher;

public class BackupLimitConfig {
    @SerializedName("interval_time")
    public int intervalTime = 3;

    @SerializedName("today_need_backup_photo_num_limit")
    public int todayBackupPhotoLimit = 0;

    @SerializedName("7_days_need_backup_photo_num_limit")
    public int sevenDaysBackupPhotoLimit = 20;

    @SerializedName("30_days_need_backup_photo_num_limit")
    public int thirtyDaysBackupPhotoLimit = 100;

    public BackupLimitConfig(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        loadFromJson(json);
    }

    private void loadFromJson(String json) {
        try {
            Gson gson = new Gson();
            // Unlike the texts in AlertConfig, all four ints are copied below without any check,
            // so the parsed object's values replace every default; a null result from a JSON null
            // literal keeps them.
            BackupLimitConfig backupLimitConfig = gson.fromJson(json, this.getClass());
            if (backupLimitConfig == null) {
                return;
            }
            intervalTime = backupLimitConfig.intervalTime;
            todayBackupPhotoLimit = backupLimitConfig.todayBackupPhotoLimit;
            sevenDaysBackupPhotoLimit = backupLimitConfig.sevenDaysBackupPhotoLimit;
            thirtyDaysBackupPhotoLimit = backupLimitConfig.thirtyDaysBackupPhotoLimit;
        } catch (JsonSyntaxException e) {
            String message = "init.JsonSyntaxException.e:" + e.getMessage();
        } catch (JsonIOException e) {
            String message = "init.IOException.e:" + e.getMessage();
        } catch (NullPointerException e) {
            String message = "init.NullPointerException.e:" + e.getMessage();
        } catch (JsonParseException e) {
            String message = "init.JsonParseException.e:" + e.getMessage();
        } catch (IllegalArgumentException e) {
            String message = "init.IllegalArgumentException.e:" + e.getMessage();
        } catch (Exception e) {
            if (DebugConfig.isDebug()) {
                throw e;
            }
        }
    }

    /**
     * Only dispatches event 301 through MessageDispatcher.ActionTracker; neither parsing nor
     * anything else in this class calls it.
     */
    public void reportBackupConfigChanged() {
        MessageDispatcher.ActionTracker.dispatch(301);
    }
}
