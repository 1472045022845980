package com.jaldevel.drive.kernel.base.system.mime;

/** The MIME type of a file by its name, as {@link com.jaldevel.drive.kernel.base.util.system.MimeTypeHelper} finds it. */
public class MimeTypeHelper extends com.jaldevel.drive.kernel.base.util.system.MimeTypeHelper {
}
