package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the rename answer {"errno":0,"taskid":12} into the task id (0 when the rename finished
 * at once); a non-zero errno is thrown as a RemoteException.
 */
public class RenameParser implements IApiResultParseable<Long> {

    @Override
    public Long parse(NetResponse response) throws JSONException, RemoteException {
        JSONObject json = new JSONObject(response.getContent());
        int errno = json.optInt("errno", 0);
        if (errno != 0) {
            throw new RemoteException(errno, json.optString("errmsg"));
        }
        return json.optLong("taskid", 0L);
    }
}
