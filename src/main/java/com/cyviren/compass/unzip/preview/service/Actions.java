/*
 * Empty marker interface that declares no action constants.
 */
package com.cyviren.compass.unzip.preview.service;

public interface Actions {
}
