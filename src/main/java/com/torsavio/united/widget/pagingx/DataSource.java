/*
 * Abstract class generic over Key and Value, declaring only an empty nested callback interface.
 */
package com.torsavio.united.widget.pagingx;

public abstract class DataSource<Key, Value> {

    public interface InvalidatedCallback {
    }
}
