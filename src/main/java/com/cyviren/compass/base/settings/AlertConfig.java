/*
 * Holds the on/off flags and texts for the limit and forbidden-user alerts. Each starts from a
 * default: alerts off and texts taken from string resources. The constructor skips parsing for
 * null or empty input; otherwise loadFromJson has Gson build a temporary instance and copies its
 * values into this one. Parse failures are swallowed in release builds, so the defaults stay in
 * place.
 */
package com.cyviren.compass.base.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.R;
import com.jaldevel.drive.kernel.util.debug.DebugConfig;

public class AlertConfig {
    @SerializedName("is_show_limit_alert")
    public boolean showLimitAlert = false;
    @SerializedName("limit_user_alert_text")
    public String limitAlertText = BaseApplication.getInstance2().getString(R.string.limit_user_alert_text);
    @SerializedName("is_show_forbidden_alert")
    public boolean showForbiddenAlert = false;
    @SerializedName("forbiden_user_download_alert_text")
    public String forbiddenDownloadAlertText = BaseApplication.getInstance2()
            .getString(R.string.forbiden_user_download_alert_text);
    @SerializedName("forbiden_user_play_video_alert_text")
    public String forbiddenPlayVideoAlertText = BaseApplication.getInstance2()
            .getString(R.string.forbiden_user_play_video_alert_text);

    public AlertConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        loadFromJson(json);
    }

    private void loadFromJson(String json) {
        try {
            Gson gson = new Gson();
            // Parses into the runtime class, so the temporary object holds only what the JSON
            // supplies; a JSON null literal yields null, which leaves every default untouched.
            AlertConfig alertConfig = gson.fromJson(json, this.getClass());
            if (alertConfig == null) {
                return;
            }
            // Booleans are copied as parsed, but each text replaces its default only when
            // non-empty; e.g. {"is_show_limit_alert":true,"limit_user_alert_text":""} turns the
            // limit alert on and keeps the resource text.
            this.showLimitAlert = alertConfig.showLimitAlert;
            if (!TextUtils.isEmpty(alertConfig.limitAlertText)) {
                this.limitAlertText = alertConfig.limitAlertText;
            }

            this.showForbiddenAlert = alertConfig.showForbiddenAlert;
            if (!TextUtils.isEmpty(alertConfig.forbiddenDownloadAlertText)) {
                this.forbiddenDownloadAlertText = alertConfig.forbiddenDownloadAlertText;
            }
            if (!TextUtils.isEmpty(alertConfig.forbiddenPlayVideoAlertText)) {
                this.forbiddenPlayVideoAlertText = alertConfig.forbiddenPlayVideoAlertText;
            }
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
}
