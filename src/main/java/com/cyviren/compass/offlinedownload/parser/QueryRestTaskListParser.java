/*
 * Deserializes a task-list query reply into QueryRestTaskListResponse and either returns it or
 * throws. The content is read, mapped by Gson and given the request URL, then a null result and
 * nonzero error fields are rejected in that order. An IllegalArgumentException from Gson is
 * reported as a JSONException, the same as a syntax error.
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
import com.cyviren.compass.offlinedownload.module.QueryRestTaskListResponse;

import java.io.IOException;

import org.json.JSONException;

public class QueryRestTaskListParser implements IApiResultParseable<QueryRestTaskListResponse> {
    @Override
    public QueryRestTaskListResponse parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {

        QueryRestTaskListResponse response = null;
        // Catch clauses run from subclass to superclass. JsonSyntaxException and JsonIOException
        // extend JsonParseException, so catching that first would make the others unreachable and
        // break compilation.
        try {
            String content = apiResult.getContent();
            String contentLog = "QueryTaskRestResponse content===" + content;
            response = new Gson().fromJson(content, QueryRestTaskListResponse.class);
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
        if (response == null) {
            throw new JSONException("QueryTaskRestInfoParser JsonParser is null.");
        }

        // errorCode is passed on unless it is zero, in which case errorNo is used, so errorCode 6
        // with errorNo 0 throws code 6.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return response;
    }
}
