/*
 * Declares an empty interface with no methods, so any class may implement it.
 */
package com.jaldevel.drive.ui.bean;

public interface ItemView {
}
