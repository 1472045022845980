/*
 * Checked exception for GDI failures, built empty, with a message, or wrapping a cause.
 */
package net.arnx.wmf2svg.gdi;

public class GdiException extends Exception {
	private static final long serialVersionUID = 6015311832170522581L;

	public GdiException() {
		super();
	}

	public GdiException(String message) {
        super(message);
    }

    public GdiException(Throwable e) {
        super(e); 
    }
}
