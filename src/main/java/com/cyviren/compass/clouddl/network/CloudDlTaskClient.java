/*
 * Builds and sends requests to the cloud_dl service endpoint for offline download tasks. The
 * supported requests are adding, cancelling, deleting, listing and querying tasks, and looking up
 * magnet info. Each method fills a fresh NetParams with a method name, the app id, the fixed app
 * name and its own fields. It sends them through the inherited request call and passes the result,
 * through ApiRequestBuilder, to a parser written for that reply. The class adds no fields of its
 * own, so calls share nothing beyond what BaseNetworkApi holds.
 */
package com.cyviren.compass.clouddl.network;

import android.text.TextUtils;

import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.config.AppConstants;
import com.cyviren.compass.base.request.ApiRequestBuilder;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.offlinedownload.io.model.CancelRestTaskResponse;
import com.cyviren.compass.offlinedownload.io.model.QueryMagnetInfoResponse;
import com.cyviren.compass.offlinedownload.io.model.RestTaskListResponse;
import com.cyviren.compass.offlinedownload.module.AddRestTaskResponse;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskListResponse;
import com.cyviren.compass.offlinedownload.module.QueryRestTaskProgressResponse;
import com.cyviren.compass.offlinedownload.module.RestTaskInfo;
import com.cyviren.compass.offlinedownload.parser.AddRestTaskParser;
import com.cyviren.compass.offlinedownload.parser.CancelRestTaskParser;
import com.cyviren.compass.offlinedownload.parser.DeleteRestTaskParser;
import com.cyviren.compass.offlinedownload.parser.ListRestTaskParser;
import com.cyviren.compass.offlinedownload.parser.QueryMagnetInfoParser;
import com.cyviren.compass.offlinedownload.parser.QueryRestTaskListParser;
import com.cyviren.compass.offlinedownload.parser.QueryRestTaskProgressParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import org.json.JSONException;

public class CloudDlTaskClient extends BaseNetworkApi {
    /**
     * Both values are forwarded unchanged to BaseNetworkApi; this class never reads them itself.
     */
    public CloudDlTaskClient(String bdstoken, String uk) {
        super(bdstoken, uk);
    }

    /**
     * Submits a new task described by taskInfo. A null taskInfo throws a message-less IOException
     * before any request is built. The numeric fields type, rateLimit, timeout and mimeType are
     * sent as decimal strings, so a timeout of 0 becomes "0". String fields are handed to
     * NetParams as they are.
     */
    public AddRestTaskResponse addTask(RestTaskInfo taskInfo, String taskFrom)
            throws IOException, JSONException, RemoteException {

        if (taskInfo == null) {
            throw new IOException();
        }

        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        params.put("method", "add_task");
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        // task_from is added only when non-empty, so a null or "" source leaves the key out rather
        // than sending an empty value.
        if(!TextUtils.isEmpty(taskFrom)) {
            params.put("task_from", taskFrom);
        }
        params.put("file_sha1", taskInfo.sha1);
        params.put("save_path", taskInfo.savePath);
        params.put("source_url", taskInfo.sourceUrl);
        params.put("source_path", taskInfo.sourcePath);
        params.put("type", String.valueOf(taskInfo.type));
        params.put("rate_limit", String.valueOf(taskInfo.rateLimit));
        params.put("timeout", String.valueOf(taskInfo.timeout));
        params.put("callback", taskInfo.callback);
        params.put("selected_idx", taskInfo.selectedIdx);
        params.put("http_type", String.valueOf(taskInfo.mimeType));
        params.put("origin_url", taskInfo.originUrl);
        // file_name is optional in the same way; without it the request carries no file_name key
        // at all.
        if (!TextUtils.isEmpty(taskInfo.fileName)) {
            params.put("file_name", taskInfo.fileName);
        }

        AddRestTaskParser parser = new AddRestTaskParser();
        // request sends the assembled parameters, and AddRestTaskParser turns its result into the
        // typed response returned here.
        return new ApiRequestBuilder<AddRestTaskResponse>().parseResponse(request(apiUrl, params), parser);
    }

    /**
     * Cancels one task by id. A null or empty id throws IOException before any network work. Since
     * the id is already a String, String.valueOf passes it through unchanged.
     */
    public CancelRestTaskResponse cancelTask(String id)
            throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, IOException, JSONException, RemoteException {

        if (id == null || "".equals(id)) {
            throw new IOException();
        }
        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        params.put("method", "cancel_task");
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        params.put("task_id", String.valueOf(id));

        CancelRestTaskParser parser = new CancelRestTaskParser();
        return new ApiRequestBuilder<CancelRestTaskResponse>().parseResponse(request(apiUrl, params), parser);
    }

    /**
     * Deletes one task and returns the Boolean that DeleteRestTaskParser reads from the reply.
     * Unlike cancelTask, the id is not checked first, so a null or empty id is still sent as
     * task_id.
     */
    public boolean deleteTask(String taskId) throws KeyManagementException,
            UnrecoverableKeyException, UnsupportedOperationException,
            NoSuchAlgorithmException, KeyStoreException, IOException, JSONException, RemoteException {

        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        StringBuilder str = new StringBuilder();
        str.append("taskid=");
        str.append(taskId);
        params.put("method", "delete_task");
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        params.put("task_id", taskId);

        DeleteRestTaskParser parser = new DeleteRestTaskParser();
        return new ApiRequestBuilder<Boolean>().parseResponse(request(apiUrl, params), parser);
    }

    /**
     * Looks up magnet info for sourceUrl; a null or empty URL throws IOException. Every call sends
     * type "4", whereas querySInfo takes its type from the caller.
     */
    public QueryMagnetInfoResponse queryMagnetInfo(String sourceUrl)
            throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, IOException, JSONException, RemoteException{
        if (TextUtils.isEmpty(sourceUrl)) {
            throw new IOException();
        }

        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        params.put("method", "query_magnetinfo");

        params.put("source_url", sourceUrl);
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        // 获取磁力链信息
        params.put("type", "4");

        QueryMagnetInfoParser parser = new QueryMagnetInfoParser();
        return new ApiRequestBuilder<QueryMagnetInfoResponse>().parseResponse(request(apiUrl, params), parser);
    }

    /**
     * Fetches one page of tasks, with start and limit selecting the window. orderAsc and
     * needTaskInfo go out as decimal strings, statusFilter as given, and devtype is always "1". No
     * argument is validated locally.
     */
    public RestTaskListResponse listTasks(int start, int limit, int orderAsc, String statusFilter, int needTaskInfo)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, IOException, JSONException, RemoteException{


        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        params.put("method", "list_task");
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(limit));
        params.put("asc", String.valueOf(orderAsc));
        params.put("status", statusFilter);
        params.put("need_task_info", String.valueOf(needTaskInfo));
        params.put("devtype", "1");

        ListRestTaskParser parser = new ListRestTaskParser();
        return new ApiRequestBuilder<RestTaskListResponse>().parseResponse(request(apiUrl, params), parser);
    }

    /**
     * Requests details for the given ids. A null or empty list throws IOException, which also
     * keeps the later substring call from running on an empty string.
     */
    public QueryRestTaskListResponse queryTasks(List<String> taskIds)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, IOException, JSONException, RemoteException{

        if(taskIds == null || taskIds.size() == 0) {
            throw new IOException();
        }
        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        params.put("method", "query_task");
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        StringBuilder str = new StringBuilder();
        // Each id is prefixed with a comma, so ["a","b","c"] builds ",a,b,c".
        for(String tid : taskIds) {
            str.append(",");
            str.append(tid);
        }
        // 去掉第一个多余的逗号
        String nStr = str.toString();
        // Dropping the first character leaves "a,b,c"; a single id "7" gives ",7" and then "7".
        nStr = str.toString().substring(1, nStr.length());
        params.put("task_ids", nStr);
        // 查询离线任务的详细信息
        params.put("op_type", "0");

        QueryRestTaskListParser parser = new QueryRestTaskListParser();
        return new ApiRequestBuilder<QueryRestTaskListResponse>().parseResponse(request(apiUrl, params), parser);
    }

    /**
     * Uses the same empty-list check, id joining and query_task method as queryTasks; only op_type
     * "1" and the progress parser differ.
     */
    public QueryRestTaskProgressResponse queryTaskProgress(List<String> taskIds)
            throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException,
            KeyStoreException, IOException, JSONException, RemoteException{

        if(taskIds == null || taskIds.size() == 0) {
            throw new IOException();
        }
        String apiUrl = AppConfig.getApiBaseUrl() + "2.0/services/cloud_dl";
        NetParams params = new NetParams();
        params.put("method", "query_task");
        params.put("app_id", AppConstants.getAppId());
        params.put("app_name", "moder");
        StringBuilder str = new StringBuilder();
        for(String tid : taskIds) {
            str.append(",");
            str.append(tid);
        }
        // 去掉第一个多余的逗号
        String nStr = str.toString();
        nStr = str.toString().substring(1, nStr.length());
        params.put("task_ids", nStr);
        // 查询离线任务的进度信息
        params.put("op_type", "1");

        QueryRestTaskProgressParser parser = new QueryRestTaskProgressParser();
        return new ApiRequestBuilder<QueryRestTaskProgressResponse>().parseResponse(request(apiUrl, params), parser);
    }
}
