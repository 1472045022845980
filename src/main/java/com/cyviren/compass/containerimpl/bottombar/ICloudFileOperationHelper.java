/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package com.cyviren.compass.containerimpl.bottombar;

public interface ICloudFileOperationHelper {}
