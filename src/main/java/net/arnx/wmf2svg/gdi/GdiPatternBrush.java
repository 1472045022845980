/*
 * Pattern-brush kind of GdiObject, separate from GdiBrush; declares no members.
 */
package net.arnx.wmf2svg.gdi;

public interface GdiPatternBrush extends GdiObject {
}
