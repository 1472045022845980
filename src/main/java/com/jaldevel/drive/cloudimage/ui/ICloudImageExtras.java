package com.jaldevel.drive.cloudimage.ui;

/**
 * Cloud image extras interface
 */
public interface ICloudImageExtras {
}
