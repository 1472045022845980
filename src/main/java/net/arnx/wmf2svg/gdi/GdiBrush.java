/*
 * Brush kind of GdiObject; adds no methods beyond its parent.
 */
package net.arnx.wmf2svg.gdi;

public interface GdiBrush extends GdiObject {
}
