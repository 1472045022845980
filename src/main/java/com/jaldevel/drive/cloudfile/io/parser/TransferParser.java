package com.jaldevel.drive.cloudfile.io.parser;

/**
 * Reads the answer of the file-manager request of the same name; see {@link FileManagerResultParser}.
 */
public class TransferParser extends FileManagerResultParser {
}
