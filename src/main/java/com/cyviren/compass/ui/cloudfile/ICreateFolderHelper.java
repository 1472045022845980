/*
 * Empty interface; it declares no methods or constants.
 */
package com.cyviren.compass.ui.cloudfile;

public interface ICreateFolderHelper {
}
