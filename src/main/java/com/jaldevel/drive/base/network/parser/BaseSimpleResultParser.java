/*
 * Turns a network response body into a typed response object with Gson, using the runtime class of
 * a prototype instance as the target type. parse3 maps each Gson failure onto JSONException or
 * IOException and rejects a null result. It stamps the request URL on the parsed object and passes
 * any response with a non-zero error number to handleErrorResponse, which subclasses can override.
 */
package com.jaldevel.drive.base.network.parser;

import androidx.annotation.NonNull;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.jaldevel.drive.network.base.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;

public class BaseSimpleResultParser<T extends BaseResponse> implements IApiResultParseable<T> {
    /**
     * Starts as the prototype given to the constructor and is replaced by each parsed object; its
     * runtime class decides what the next parse builds.
     */
    private T result;

    public BaseSimpleResultParser(@NonNull T result) {
        this.result = result;
    }

    private <P> P parseJson(String resultJson, P result) {
        String message = "resultJson:" + resultJson;

        Gson gson = new Gson();
        // The cast only fixes P's static type; Gson builds a new instance of result's runtime
        // class, so a subclass prototype yields that subclass. A null content string makes Gson
        // return null, which parse3 then rejects.
        return gson.fromJson(resultJson, (Class<P>) result.getClass());
    }

    @Override
    public final T parse3(NetResponse r) throws JSONException, RemoteException, IOException {
        // JsonSyntaxException and JsonIOException extend JsonParseException, so they must be
        // caught before it or the broader clause would take them.
        try {
            result = parseJson(r.getContent(), result);

            if (result != null) {
                result.setRequestUrl(r.getUrl());
            }
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        if (result == null) {
            throw new JSONException("BaseSimpleResultParser JsonParser is null.");
        }

        // By default handleErrorResponse always throws; the assignment matters only for an override
        // that returns a response.
        if (result.getErrorNo() != 0) {
            result = handleErrorResponse(result);
        }

        return result;
    }

    /**
     * An override can accept some error codes instead of throwing; whatever it returns becomes
     * parse3's result.
     */
    protected T handleErrorResponse(@NonNull T baseResponse) throws RemoteException {
        throw ServiceHelper.buildRemoteException(baseResponse.getErrorNo(), null, baseResponse);
    }
}
