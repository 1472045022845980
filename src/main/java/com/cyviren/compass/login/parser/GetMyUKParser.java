/*
 * Turns a server response into the uk string. The content is parsed by Gson into GetMyUKResponse,
 * the request URL is copied onto it, and uk is returned only when the error number is zero. Gson
 * failures are mapped onto the interface's checked exceptions: syntax, general parse and
 * illegal-argument errors become JSONException, and JSON I/O errors become IOException.
 */
package com.cyviren.compass.login.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class GetMyUKParser implements IApiResultParseable<String> {

    /**
     * 解析服务端返回的JSON文本数据为实体类型
     *
     * @param responseBean 需要解析的文本数据
     */
    @Override
    public String parse3(NetResponse responseBean) throws JSONException, RemoteException, IOException {
        String response = responseBean.getContent();
        GetMyUKResponse getMyUKResponse;
        try {
            getMyUKResponse = new Gson().fromJson(response, GetMyUKResponse.class);
            if (null != getMyUKResponse) {
                // Set before the error check, so the RemoteException built below carries a
                // response that already has its URL.
                getMyUKResponse.setRequestUrl(responseBean.getUrl());
            }
        } catch (final JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (final JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        
        String logMessage = "GetMyUKResponse:" + getMyUKResponse;

        // Gson returns null when the content is null, so this case is reported as a parse failure
        // rather than reaching the error check.
        if (getMyUKResponse == null) {
            throw new JSONException("GetMyUKParser JsonParser is null.");
        }

        if (0 != getMyUKResponse.getErrorNo()) {
            // The exception is built from the error number with no message, with the whole
            // response attached.
            throw ServiceHelper.buildRemoteException(getMyUKResponse.getErrorNo(), null, getMyUKResponse);
        }

        // Can still be null when the JSON has no uk field.
        return getMyUKResponse.uk;
    }
}
