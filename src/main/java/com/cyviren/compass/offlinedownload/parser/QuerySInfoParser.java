/*
 * Maps a reply body into a QuerySInfoResponse with Gson, attaches the request URL and returns it
 * only when both error fields are zero. Parse failures surface as JSONException, read failures as
 * IOException, and server error codes as the RemoteException built by ServiceHelper.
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
import com.cyviren.compass.offlinedownload.io.model.QuerySInfoResponse;

import java.io.IOException;

import org.json.JSONException;

public class QuerySInfoParser implements IApiResultParseable<QuerySInfoResponse> {
    @Override
    public QuerySInfoResponse parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {

        QuerySInfoResponse response = null;
        // JsonSyntaxException and JsonIOException are caught ahead of their superclass
        // JsonParseException, because Java rejects a subclass catch placed after its superclass.
        try {
            String content = apiResult.getContent();
            String contentLog = "content = " + content;
            response = new Gson().fromJson(content, QuerySInfoResponse.class);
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

        String responseLog = "QuerySInfoParser:" + response;
        // A null result from Gson, as happens for null or empty content, is rejected before the
        // error fields are read.
        if (response == null) {
            throw new JSONException("QuerySInfoParser JsonParser is null.");
        }

        // The code chosen is errorCode if it is nonzero, otherwise errorNo, so 0 and 3 give 3.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return response;
    }
}
