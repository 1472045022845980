/*
 * Font kind of GdiObject; declares no members of its own.
 */
package net.arnx.wmf2svg.gdi;

public interface GdiFont extends GdiObject {
}
