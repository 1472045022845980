/*
 * A marker interface with no members.
 */
package com.cyviren.compass.ui.bean;

public interface ItemView {

}
