/*
 * Declares Column with one nested, empty marker interface named Type.
 */
package com.jaldevel.drive.kernel.architecture.db;

public class Column {

    public interface Type {
    }
}
