/*
 * GdiException subtype for the SVG layer, so handlers catching GdiException also catch it; offers
 * the same three constructors.
 */
package net.arnx.wmf2svg.gdi.svg;

import net.arnx.wmf2svg.gdi.GdiException;

public class SvgGdiException extends GdiException {
	private static final long serialVersionUID = -2096332410542422534L;

	public SvgGdiException() {
		super();
	}
	
	public SvgGdiException(String message) {
        super(message);
    }

    public SvgGdiException(Throwable e) {
        super(e); 
    }
}
