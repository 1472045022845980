/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.jaldevel.drive.ui.cloudfile;

public interface IJaldevelFilePresenter {

}
