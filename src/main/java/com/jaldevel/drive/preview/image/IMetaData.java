/*
 * Contract for image metadata with a settable resource URL and a validity check.
 */
package com.jaldevel.drive.preview.image;

public interface IMetaData {
    String getResourceUrl();
    void setResourceUrl(String url);
    boolean isValid();
}
