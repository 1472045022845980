/*
 * Converts a magnet-info query reply into a QueryMagnetInfoResponse. A new Gson instance
 * deserializes the content string and the request URL is attached. The result must be non-null
 * with both error fields at zero, or parse3 throws, so no partial object reaches the caller.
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
import com.cyviren.compass.offlinedownload.io.model.QueryMagnetInfoResponse;

import java.io.IOException;

import org.json.JSONException;

public class QueryMagnetInfoParser implements IApiResultParseable<QueryMagnetInfoResponse> {
    @Override
    public QueryMagnetInfoResponse parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {

        QueryMagnetInfoResponse response = null;
        try {
            String content = apiResult.getContent();
            String contentLog = "QueryMagnetInfoResponse content:" + content;
            response = new Gson().fromJson(content, QueryMagnetInfoResponse.class);
            // Only a non-null result gets the URL. Gson gives null for null or empty content, and
            // the check below turns that into a JSONException.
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
        if (response == null) {
            throw new JSONException("QueryMagnetInfoParser JsonParser is null.");
        }

        String responseLog = "QueryMagnetInfoResponse:" + response;
        // A nonzero value in either field raises a RemoteException built with the whole response.
        // Its code is errorCode, falling back to errorNo when errorCode is 0, so 0 and 4 give 4.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return response;
    }
}
