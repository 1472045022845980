/*
 * Turns the body of a network reply into an AddRestTaskResponse or throws, and never returns null.
 * Gson maps the content, the request URL is copied onto the result, and a nonzero error field
 * becomes a RemoteException. Gson failures are rewrapped as the JSONException or IOException that
 * parse3 declares.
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
import com.cyviren.compass.offlinedownload.module.AddRestTaskResponse;

import java.io.IOException;

import org.json.JSONException;

public class AddRestTaskParser implements IApiResultParseable<AddRestTaskResponse> {
    @Override
    public AddRestTaskResponse parse3(NetResponse apiResult)
            throws JSONException, RemoteException, IOException {
        AddRestTaskResponse response = null;
        // JsonSyntaxException and JsonIOException extend JsonParseException, so they must be
        // caught first; otherwise their clauses would be unreachable and fail to compile.
        try {
            String content = apiResult.getContent();
            String contentLog = "content = " + content;
            response = new Gson().fromJson(content, AddRestTaskResponse.class);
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

        String responseLog = "addTaskRestResponse:" + response;
        if (response == null) {
            throw new JSONException("AddTaskRestParser JsonParser is null.");
        }

        // errorCode is reported when it is nonzero, otherwise errorNo is reported. With errorCode
        // 0 and errorNo 5 the code is 5, and with errorCode 3 and errorNo 5 it is 3.
        if (response.errorCode != 0 || response.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(response.errorCode == 0 ? response.getErrorNo() : response.errorCode,
                    null, response);
        }

        return response;
    }
}
