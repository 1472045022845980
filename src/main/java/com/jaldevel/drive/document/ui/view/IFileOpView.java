/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.jaldevel.drive.document.ui.view;

public interface IFileOpView {
}
