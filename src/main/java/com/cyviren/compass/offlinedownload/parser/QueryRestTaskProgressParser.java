/*
 * Parses a task-progress reply into a QueryRestTaskProgressResponse. Each call creates its own
 * Gson, so the parser holds no state and calls need no ordering. The response is returned only
 * when it is non-null and both its errorCode field and getErrorNo() are zero.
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
import com.cyviren.compass.offlinedownload.module.QueryRestTaskProgressResponse;

import java.io.IOException;

import org.json.JSONException;

public class QueryRestTaskProgressParser implements IApiResultParseable<QueryRestTaskProgressResponse> {
    @Override
    public QueryRestTaskProgressResponse parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {

        QueryRestTaskProgressResponse response = null;
        try {
            String content = apiResult.getContent();
            String contentLog = "content=" + content;
            response = new Gson().fromJson(content, QueryRestTaskProgressResponse.class);
            // The request URL is copied before the error check, so a failing response given to the
            // RemoteException builder already has it.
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

        String responseLog = "QueryTaskRestResponse:" + response;
        // Gson's fromJson yields null for null or empty content, and this is where that case is
        // reported.
        if (response == null) {
            throw new JSONException("QueryTaskRestProgressParser JsonParser is null.");
        }

        // The thrown code prefers errorCode: errorCode 0 with errorNo 8 gives 8, and errorCode 1
        // with errorNo 8 gives 1.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return response;
    }
}
