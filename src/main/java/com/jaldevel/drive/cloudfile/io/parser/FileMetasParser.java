package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.base.network.parser.BaseSimpleResultParser;
import com.jaldevel.drive.cloudfile.io.model.GetMetaResponse;

/** Reads the file-meta answer: {"errno":0,"info":[{...file...}]}. */
public class FileMetasParser extends BaseSimpleResultParser<GetMetaResponse> {

    public FileMetasParser() {
        super(new GetMetaResponse());
    }
}
