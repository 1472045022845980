/*
 * Abstract source of a delay in milliseconds that subclasses supply.
 */
package com.cyviren.compass.business.widget.paging;

public abstract class PageDelayProvider {
    public abstract long getDelayMillis();
}
