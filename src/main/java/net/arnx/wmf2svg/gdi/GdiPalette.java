/*
 * Palette kind of GdiObject; adds nothing beyond its parent type.
 */
package net.arnx.wmf2svg.gdi;

public interface GdiPalette extends GdiObject {
}
