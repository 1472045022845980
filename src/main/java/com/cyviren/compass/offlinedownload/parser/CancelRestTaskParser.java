/*
 * Parses a cancel-task reply into a CancelRestTaskResponse and throws instead of returning null.
 * The body goes through a fresh Gson instance, so calls share no state. The parsed object gets the
 * request URL before its error fields are checked, so the response handed to the RemoteException
 * builder carries that URL.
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
import com.cyviren.compass.offlinedownload.io.model.CancelRestTaskResponse;

import java.io.IOException;

import org.json.JSONException;

public class CancelRestTaskParser implements IApiResultParseable<CancelRestTaskResponse> {
    @Override
    public CancelRestTaskResponse parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {

        CancelRestTaskResponse response = null;
        try {
            String content = apiResult.getContent();
            // Gson returns null for null or empty content, so that case skips the URL copy and is
            // rejected as a JSONException below.
            response = new Gson().fromJson(content, CancelRestTaskResponse.class);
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

        String responseLog = "CancelTaskRestResponse:" + response;
        if (response == null) {
            throw new JSONException("CancelTaskRestParser JsonParser is null.");
        }

        // A nonzero value in either error field fails the call. The code passed on is errorCode
        // unless it is 0, in which case errorNo is used, so 0 and 7 give 7.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return response;
    }
}
