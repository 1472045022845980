package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the quota answer {"errno":0,"total":...,"used":...,"free":...,"sbox_used":...}; a non-zero errno is
 * thrown as a RemoteException.
 */
public class QuotaParser implements IApiResultParseable<Quota> {

    @Override
    public Quota parse(NetResponse response) throws JSONException, RemoteException {
        JSONObject json = new JSONObject(response.getContent());
        int errno = json.optInt("errno", 0);
        if (errno != 0) {
            throw new RemoteException(errno, json.optString("errmsg"));
        }
        Quota quota = new Quota(json.optLong("total"), json.optLong("used"), json.optLong("free"));
        quota.sboxUsed = json.optLong("sbox_used");
        return quota;
    }
}
