/*
 * Empty interface in the cloud image UI package; it declares no members.
 */
package com.cyviren.compass.cloudimage.ui;

public interface ICloudImageExtras {
}
