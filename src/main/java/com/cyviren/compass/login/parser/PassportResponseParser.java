/*
 * Parses passport responses into any PassportResponse subtype. The class given to the constructor
 * tells Gson what to build, the request URL is copied onto the result, and a nonzero code becomes
 * a RemoteException carrying that code and the server message. Gson failures are remapped as in
 * GetMyUKParser: syntax, parse and illegal-argument errors become JSONException, and JSON I/O
 * errors become IOException.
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
import com.cyviren.compass.login.model.PassportResponse;

import java.io.IOException;

import org.json.JSONException;

public class PassportResponseParser<T extends PassportResponse> implements IApiResultParseable<T> {
    /**
     * Needed because erasure leaves T unknown at run time, so Gson could not otherwise choose the
     * class.
     */
    private Class<T> responseClass;

    public PassportResponseParser(Class<T> tClass) {
        responseClass = tClass;
    }

    /**
     * 解析服务端返回的JSON文本数据为实体类型
     *
     * @param responseBean 需要解析的文本数据
     */
    @Override
    public T parse3(NetResponse responseBean) throws JSONException, RemoteException, IOException {
        String response = responseBean.getContent();
        T realResp;
        try {
            realResp = new Gson().fromJson(response, responseClass);
            if (null != realResp) {
                realResp.setRequestUrl(responseBean.getUrl());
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

        String logMessage = "PassportResponseParser:" + realResp;

        // Covers null content, for which fromJson returns null.
        if (realResp == null) {
            throw new JSONException("PassportResponseParser JsonParser is null.");
        }

        if (0 != realResp.getCode()) {
            // Unlike the uk parser, this passes the server message and attaches no response
            // object.
            throw ServiceHelper.buildRemoteException(realResp.getCode(), realResp.getMsg(), null);
        }

        return realResp;
    }
}
