/*
 * Parses the share list API body into CloudFile entries, following the same steps as the other
 * Gson parsers in this package. Gson deserializes a GetShareListResponse, and Gson and argument
 * failures become JSONException or IOException. A null result or a non-zero error number throws,
 * and error number 0 returns the list field.
 */
package com.cyviren.compass.sharelink.api.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.sharelink.io.model.GetShareListResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShareListParser implements IApiResultParseable<ArrayList<CloudFile>> {

    @Override
    public ArrayList<CloudFile> parse3(NetResponse response)
            throws JSONException, RemoteException, IOException {
        String result;
        GetShareListResponse baseResponse;
        try {
            result = response.getContent();
            // Surrounding whitespace is trimmed before parsing, so the content must be non-null
            // here; a null body throws NullPointerException, which none of the catches below
            // handle.
            baseResponse = new Gson().fromJson(result.trim(), GetShareListResponse.class);
            if (baseResponse != null) {
                baseResponse.setRequestUrl(response.getUrl());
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

        if (baseResponse == null) {
            throw new JSONException("ShareListParser JsonParser is null.");
        } else if (baseResponse.getErrorNo() != 0) {
            // A non-zero error number always ends in an exception built from the response, so the
            // list is returned only on success.
            throw ServiceHelper.buildRemoteException(baseResponse.getErrorNo(), null, baseResponse);
        } else {
            return baseResponse.list;
        }
    }
}
