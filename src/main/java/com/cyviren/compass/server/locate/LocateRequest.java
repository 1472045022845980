package com.cyviren.compass.server.locate;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyviren.compass.transfer.io.model.LocateUploadResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.NetRequest;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the locate service which upload servers take a job's data: a GET of the service's root
 * plus the given path, with the job id. The answer is JSON: {"client_ip", "servers":[{"server"}],
 * "expire"}; an HTTP error status or a non-zero "error_code" is a RemoteException.
 */
public class LocateRequest implements IApiResultParseable<LocateUploadResponse> {

    private final String jobId;
    private final String urlRoot;

    public LocateRequest(String jobId, String urlRoot) {
        this.jobId = jobId;
        this.urlRoot = urlRoot;
    }

    public LocateUploadResponse execute(@Nullable String path)
            throws JSONException, IOException, RemoteException {
        String url = TextUtils.isEmpty(path) ? urlRoot : urlRoot + path;
        NetParams params = new NetParams();
        if (!TextUtils.isEmpty(jobId)) {
            params.add("jobid", jobId);
        }
        return parse(new NetRequest(url, NetRequest.GET, params).execute());
    }

    @Override
    public LocateUploadResponse parse(NetResponse response)
            throws JSONException, RemoteException, IOException {
        String body = response.getContent();
        if (!response.isSuccessful()) {
            throw new RemoteException(response.getStatusCode(), "locate failed", body);
        }
        JSONObject json = new JSONObject(body);
        int errorCode = json.optInt("error_code", 0);
        if (errorCode != 0) {
            throw new RemoteException(errorCode, json.optString("error_msg"));
        }
        try {
            return new Gson().fromJson(body, LocateUploadResponse.class);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
