package com.jaldevel.drive.cloudfile.constant;

/**
 * The error codes of the drive's file API, implemented by the classes that report them. None of
 * its constants is read by the current callers, so it holds none.
 */
public interface JaldevelErrorCode {
}
