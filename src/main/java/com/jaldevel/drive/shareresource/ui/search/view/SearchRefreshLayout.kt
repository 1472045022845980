package com.jaldevel.drive.shareresource.ui.search.view

import android.content.Context
import android.util.AttributeSet
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout

/**
 * 搜索结果页刷新、加载更多控件
 */
class SearchRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SmartRefreshLayout(context, attrs)
