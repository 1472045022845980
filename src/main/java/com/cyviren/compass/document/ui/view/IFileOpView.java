/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.cyviren.compass.document.ui.view;

public interface IFileOpView {
}
