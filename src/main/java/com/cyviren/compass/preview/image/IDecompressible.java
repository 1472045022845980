/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.cyviren.compass.preview.image;

public interface IDecompressible {

}
