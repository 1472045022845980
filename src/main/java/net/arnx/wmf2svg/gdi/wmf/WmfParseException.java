/*
 * Checked exception for WMF parse errors, not a GdiException; has no cause-taking constructor.
 */
package net.arnx.wmf2svg.gdi.wmf;

public class WmfParseException extends Exception {
	private static final long serialVersionUID = 42724981894237705L;

	public WmfParseException() {
		super();
	}

	public WmfParseException(String message) {
        super(message);
    }
}
