package com.torsavio.united.widget.recyclerview.dragselect.singledragselect

/** The drag-select list and its tag listener, under the package that this library's views import. */
typealias DragSelectRecyclerView = com.cyviren.compass.business.widget.dragselect.singledragselect.DragSelectRecyclerView

typealias ITagListener = com.cyviren.compass.business.widget.dragselect.singledragselect.ITagListener
