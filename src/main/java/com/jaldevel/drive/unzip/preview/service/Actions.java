/*
 * Empty interface that declares no action constants.
 */
package com.jaldevel.drive.unzip.preview.service;

public interface Actions {
}
