/*
 * Turns a network response body into a list of user info records. Gson reads the body into a
 * GetUserInfoResponse. Each Gson or argument failure is rethrown as the JSONException or
 * IOException the parser interface declares, and a non-zero error number becomes a RemoteException
 * built by ServiceHelper. Only error number 0 returns the records.
 */
package com.cyviren.compass.sharelink.api.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.sharelink.io.model.GetUserInfoResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class GetUserInfoParser implements IApiResultParseable<ArrayList<UserInfoBean>> {
    public GetUserInfoParser(String uk) {
    }

    @Override
    public ArrayList<UserInfoBean> parse3(NetResponse response)
            throws JSONException, RemoteException, IOException {
        GetUserInfoResponse baseResponse;
        String result;
        try {
            result = response.getContent();
            // Gson returns null for an empty body, which the null check below reports rather than
            // these catches.
            baseResponse = new Gson().fromJson(result, GetUserInfoResponse.class);
            if (baseResponse != null) {
                baseResponse.setRequestUrl(response.getUrl());
            }
        } catch (JsonSyntaxException e) {
            // JsonSyntaxException and JsonIOException both extend JsonParseException, so they must
            // be caught before it; only the I/O case maps to IOException.
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }


        if (baseResponse == null) {
            throw new JSONException("GetUserInfoFromUkParser JsonParser is null.");
        } else if (baseResponse.getErrorNo() != 0) {
            // Passes the response, with the request URL set above, to the exception builder.
            throw ServiceHelper.buildRemoteException(baseResponse.getErrorNo(), null, baseResponse);
        } else {
            return baseResponse.mRecords;
        }
    }
}
