/*
 * Empty interface with no methods, usable only as a type tag.
 */
package com.cyviren.compass.preview.video;

public interface IBaseVideoSource {
}
