package com.cyviren.compass.shareresource.ui.view

import androidx.recyclerview.widget.RecyclerView

/**
 * A row's decoration until the page sets its own: it adds no offsets and draws nothing, since the
 * row spaces its items itself.
 */
class DefaultRowItemDecoration : RecyclerView.ItemDecoration()
