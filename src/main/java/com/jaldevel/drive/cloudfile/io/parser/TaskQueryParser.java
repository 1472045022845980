package com.jaldevel.drive.cloudfile.io.parser;

import com.jaldevel.drive.base.network.parser.BaseSimpleResultParser;
import com.jaldevel.drive.cloudfile.io.model.FileManagerTaskResponse;

/**
 * Reads the state of a file-manager task: {"errno":0,"status":"running","progress":40,
 * "task_errno":0,"list":[...]}.
 */
public class TaskQueryParser extends BaseSimpleResultParser<FileManagerTaskResponse> {

    public TaskQueryParser() {
        super(new FileManagerTaskResponse());
    }
}
