package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.CloudFileResponse;
import com.jaldevel.drive.cloudfile.io.model.InfoResponse;
import com.jaldevel.drive.cloudfile.io.model.ManageResponse;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

/**
 * Reads the answer of a file-manager request (move, copy, delete, save, restore):
 * {"errno":0,"taskid":12,"info":[{"errno":0,"path":"/a"}],"extra":{"list":[...]}}. A non-zero
 * errno is kept in the result, where the jobs read it, rather than thrown.
 */
abstract class FileManagerResultParser implements IApiResultParseable<CloudFileResponse> {

    @Override
    public CloudFileResponse parse(NetResponse response) throws JSONException {
        ManageResponse manage;
        try {
            manage = new Gson().fromJson(response.getContent(), ManageResponse.class);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
        if (manage == null) {
            throw new JSONException("empty file manager answer");
        }
        ArrayList<InfoResponse> info = manage.info == null
                ? new ArrayList<>() : new ArrayList<>(Arrays.asList(manage.info));
        ArrayList<CloudFile> files = manage.extra == null ? null : manage.extra.files;
        return new CloudFileResponse(manage, manage.taskid, info, files, false);
    }
}
