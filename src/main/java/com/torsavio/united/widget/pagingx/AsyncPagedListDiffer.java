/*
 * Generic class whose only member is an empty nested listener interface.
 */
package com.torsavio.united.widget.pagingx;

public class AsyncPagedListDiffer<T> {

    public interface PagedListListener<T> {
    }
}
