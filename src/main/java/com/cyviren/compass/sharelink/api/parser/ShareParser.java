/*
 * Parses the share-creation API body into a Bundle of link details. Deserialization and error
 * handling match the other Gson parsers: failures become JSONException or IOException, and a
 * non-zero error number throws a RemoteException. On success six fields of ShareResponse are
 * copied into a new Bundle under fixed string keys.
 */
package com.cyviren.compass.sharelink.api.parser;

import android.os.Bundle;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.sharelink.io.model.ShareResponse;

import java.io.IOException;

import org.json.JSONException;

public class ShareParser implements IApiResultParseable<Bundle> {
    @Override
    public Bundle parse3(NetResponse response)
            throws JSONException, RemoteException, IOException {
        String result;
        ShareResponse baseResponse;
        try {
            result = response.getContent();
            // Unlike ShareListParser, the body is not trimmed first; Gson returns null for an
            // empty body, which the check below reports as a JSONException.
            baseResponse = new Gson().fromJson(result, ShareResponse.class);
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
            throw new JSONException("ShareParser JsonParser is null.");
        } else if (baseResponse.getErrorNo() != 0) {
            throw ServiceHelper.buildRemoteException(baseResponse.getErrorNo(), null, baseResponse);
        } else {
            // Readers must use these exact key strings with matching getters. That means getString
            // for the link and QR code URL, getBoolean for the premis flag, getLong for expire
            // time and share id, and getInt for image type. A wrong getter type returns the
            // default value.
            Bundle bundle = new Bundle();
            bundle.putString("key_link", baseResponse.getLink());
            bundle.putBoolean("key_premis", baseResponse.isPremis());
            bundle.putString("key_qrcode_adress", baseResponse.getQrcodeurl());
            bundle.putLong("key_expiretime", baseResponse.getExpiretime());
            bundle.putInt("key_imagetype", baseResponse.getImagetype());
            bundle.putLong("key_share_id", baseResponse.getShareid());

            return bundle;
        }
    }
}
