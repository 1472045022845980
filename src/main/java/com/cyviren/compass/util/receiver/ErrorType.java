package com.cyviren.compass.util.receiver;

/**
 * Why a job failed: the device had no network (the job's result carries
 * "com.jaldevel.drive.ERROR_NETWORK"), or the server answered with an error number.
 */
public enum ErrorType {
    NETWORK_ERROR,
    SERVER_ERROR
}
