package com.jaldevel.drive.cloudfile.io.parser;

import java.util.List;

/**
 * Reads the answer of a recycle-bin request on the given files; see
 * {@link FileManagerResultParser}. The request's own job updates the local recycle bin, so the
 * user and file ids are not needed to read the answer.
 */
public class RecycleDeleteParser extends FileManagerResultParser {

    public RecycleDeleteParser(String uid, List<Long> fileIds) {
    }
}
