/*
 * Checks the reply to a delete request and reports success as true. Every failure is an exception,
 * so false is never returned. The body is parsed as a RestBaseResponse only to read its error
 * fields, and that object is not returned to the caller.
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
import com.cyviren.compass.offlinedownload.module.RestBaseResponse;

import java.io.IOException;

import org.json.JSONException;

public class DeleteRestTaskParser implements IApiResultParseable<Boolean> {
    @Override
    public Boolean parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {

        RestBaseResponse response = null;
        try {
            String content = apiResult.getContent();
            // Each Gson failure is mapped to a declared type: IO problems become IOException, and
            // syntax, parse and illegal-argument errors become JSONException.
            response = new Gson().fromJson(content, RestBaseResponse.class);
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
            throw new JSONException("DeleteRestTaskParser JsonParser is null.");
        }

        // errorCode takes precedence when it is nonzero, otherwise errorNo is the code thrown;
        // both being zero means success.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return true;
    }
}
