/*
 * Adds no behaviour to SmartRefreshLayout; @JvmOverloads generates the one- and two-argument
 * constructors that XML inflation needs.
 */
package com.cyviren.compass.shareresource.ui.search.view

import android.content.Context
import android.util.AttributeSet

import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout

class SearchRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SmartRefreshLayout(context, attrs) {

}
