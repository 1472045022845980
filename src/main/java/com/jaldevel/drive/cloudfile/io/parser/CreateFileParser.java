package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.base.network.parser.BaseSimpleResultParser;
import com.jaldevel.drive.cloudfile.io.model.CreateFileResponse;

/**
 * Reads the answer of a create-directory request: {"errno":0,"path":"/a","fs_id":1,"mtime":...}.
 * The job that asked stores the new directory for the user.
 */
public class CreateFileParser extends BaseSimpleResultParser<CreateFileResponse> {

    public CreateFileParser(String uid) {
        super(new CreateFileResponse(0, "", ""));
    }
}
