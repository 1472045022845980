package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the clear-recycle-bin answer {"errno":0}: 0 when the bin was cleared; a non-zero errno is
 * thrown as a RemoteException.
 */
public class RecycleClearParser implements IApiResultParseable<Integer> {

    public RecycleClearParser(String uid) {
    }

    @Override
    public Integer parse(NetResponse response) throws JSONException, RemoteException {
        JSONObject json = new JSONObject(response.getContent());
        int errno = json.optInt("errno", 0);
        if (errno != 0) {
            throw new RemoteException(errno, json.optString("errmsg"));
        }
        return 0;
    }
}
