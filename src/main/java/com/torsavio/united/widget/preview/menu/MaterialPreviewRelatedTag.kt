package com.torsavio.united.widget.preview.menu

/** A tag related to the previewed material: its name and cover thumbnail. */
class MaterialPreviewRelatedTag(
    val name: String?,
    val thumbUrl: String?
)
