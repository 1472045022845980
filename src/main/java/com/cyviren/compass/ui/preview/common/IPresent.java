/*
 * Empty marker type that lets PresentRegistry hold every kind of presenter in one map.
 */
package com.cyviren.compass.ui.preview.common;

public interface IPresent {
}
