/*
 * Region kind of GdiObject; declares no methods beyond its parent.
 */
package net.arnx.wmf2svg.gdi;

public interface GdiRegion extends GdiObject {
}
