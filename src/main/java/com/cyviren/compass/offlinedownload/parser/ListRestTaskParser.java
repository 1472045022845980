/*
 * Reads the task-list reply body from a NetResponse, maps it with Gson into RestTaskListResponse
 * and copies the request URL onto it. Gson exceptions become JSONException or IOException. A null
 * parse result is rejected before the error fields are checked, because that check dereferences
 * the response.
 */
package com.cyviren.compass.offlinedownload.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.offlinedownload.io.model.RestTaskListResponse;

import java.io.IOException;

import org.json.JSONException;

/**
 * Parses the task-list reply into RestTaskListResponse or throws; a null result is never returned.
 */
public class ListRestTaskParser implements IApiResultParseable<RestTaskListResponse> {
    @Override
    public RestTaskListResponse parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {

        RestTaskListResponse response = null;
        // Syntax and IO exceptions are subclasses of JsonParseException, so their catch clauses
        // have to come before its own.
        try {
            String content = apiResult.getContent();
            String contentLog = "result=" + content;
            response = new Gson().fromJson(content, RestTaskListResponse.class);
            if (response != null) {
                response.setRequestUrl(apiResult.getRequestUrl());
            }
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException((e.getMessage()));
        } catch (IllegalArgumentException e) {
            throw new JSONException((e.getMessage()));
        }

        String responseLog = "ListTaskRestResponse:" + response;

        if (response == null) {
            throw new JSONException("ListTaskRestParser JsonParser is null.");
        }

        // errorCode is the one reported when it is nonzero. errorCode 2 with errorNo 9 yields code
        // 2, and errorCode 0 with errorNo 9 yields 9.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return response;
    }
}
