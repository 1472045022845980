package com.jaldevel.drive.containerimpl.bottombar;

/**
 * Define cloud file operation helper interface.
 */
public interface ICloudFileOperationHelper {
}
