/*
 * Shared regex that captures the shortest text between "PANPSC=" and the next semicolon.
 */
package com.jaldevel.drive.kernel;

import java.util.regex.Pattern;

public class PanpscPatterns {

    public static final Pattern panpscPattern = Pattern.compile("PANPSC=(.*?);");
}
