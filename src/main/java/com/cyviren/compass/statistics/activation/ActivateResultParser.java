/*
 * Turns an activation report response into a ReportUserResponse with Gson, mapping Gson failures
 * to JSONException or IOException and a nonzero error number to a RemoteException built by
 * ServiceHelper. On success it stores in GlobalConfig whether the user is old (isnew 0) or new
 * (isnew 1). Then, given a non-empty source key, it saves today's formatted date under that key
 * when the start time formats to the same day, except for the ANDROID_ACTIVE_LOGOUT source.
 */
package com.cyviren.compass.statistics.activation;

import android.text.TextUtils;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.jaldevel.drive.kernel.util.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.statistics.activation.io.model.ReportUserResponse;

import java.io.IOException;

import org.json.JSONException;

public class ActivateResultParser implements IApiResultParseable<ReportUserResponse> {
    private String activeSource; // config key under which today's date is saved
    /**
     * Time the request started; only its formatted day is compared with the current day.
     */
    private long startTime;

    public ActivateResultParser(String activeSource, long startTime) {
        this.activeSource = activeSource;
        this.startTime = startTime;
    }

    @Override
    public ReportUserResponse parse(NetResponse response) throws JSONException, RemoteException, IOException {
        ReportUserResponse item;
        try {
            String json = response.getContent();
            String logMsg = "response:" + json;

            Gson gson = new Gson();
            item = gson.fromJson(json, ReportUserResponse.class);
            if (item != null) {
                item.setRequestUrl(response.getUrl());
            }
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        // Gson yields null for null content, which is reported as a parse error here.
        if (item == null) {
            throw new JSONException("ActivateParser  is null.");
        }
        if(item.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(item.getErrorNo(), null, item);
        }
        // Any isnew value other than 0 or 1 leaves the stored flag as it was.
        if (item.isnew == 0) { // 存在老用户
            GlobalConfig.getInstance().putBoolean("key_is_old_user", true);
            GlobalConfig.getInstance().commit();
        } else if (item.isnew == 1) { // 第一次使用
            GlobalConfig.getInstance().putBoolean("key_is_old_user", false);
            GlobalConfig.getInstance().commit();
        }
        if (activeSource == null) {
            return item;
        }
        long today = System.currentTimeMillis();
        String cacheDay = TimeUtil.formatDate(startTime);
        String todayStr = TimeUtil.formatDate(today);
        // Example: a start just before midnight and a response just after it give different day
        // strings, so nothing is saved.
        if (!TextUtils.isEmpty(activeSource) && cacheDay.equals(todayStr)) {
            if (!"ANDROID_ACTIVE_LOGOUT".equals(activeSource)) {
                GlobalConfig.getInstance().putString(activeSource, todayStr);
                GlobalConfig.getInstance().commit();
            }
        }
        return item;
    }
}
