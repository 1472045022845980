/*
 * A PageDelayProvider item that also carries its PagingSection and an offset.
 */
package com.cyviren.compass.business.widget.paging

abstract class SectionItem<T : PagingSection>(val section: T, val offset: Int): PageDelayProvider()
