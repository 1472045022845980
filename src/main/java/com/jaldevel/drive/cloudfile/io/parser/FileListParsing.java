package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.cloudfile.io.model.GetDirectoryFileListResponse;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * Reads a file-list answer {"errno":0,"list":[{...file...}]}; a non-zero errno is thrown as a
 * RemoteException.
 */
final class FileListParsing {

    private FileListParsing() {
    }

    static <T extends com.jaldevel.drive.network.base.Response> T read(NetResponse response, Class<T> type)
            throws JSONException, RemoteException {
        T result;
        try {
            result = new Gson().fromJson(response.getContent(), type);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
        if (result == null) {
            throw new JSONException("empty answer");
        }
        if (result.getErrorNo() != 0) {
            throw new RemoteException(result.getErrorNo(), result.getErrorMsg());
        }
        return result;
    }

    static GetDirectoryFileListResponse readList(NetResponse response) throws JSONException, RemoteException {
        return read(response, GetDirectoryFileListResponse.class);
    }
}
