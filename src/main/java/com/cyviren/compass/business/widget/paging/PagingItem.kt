package com.cyviren.compass.business.widget.paging

/** An entry of a paged section list: a [PagingSection] header or a [SectionItem]. */
typealias PagingItem = PageDelayProvider
