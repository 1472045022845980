/*
 * Marker interface that declares no methods for implementers to provide.
 */
package com.cyviren.compass.ui.userguide;

public interface IPriority {
}
