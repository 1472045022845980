/*
 * Supplies the empty-list guide layout as a header; initView binds nothing, and all other behavior
 * comes from BaseHeaderView.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.content.Context
import android.view.View
import com.valnetec.drive.R

/**
 * 空列表头部引导样式
 */
internal class EmptyGuideHeader(
    context: Context,
    headerLayoutId: Int
) : BaseHeaderView(context, headerLayoutId) {

    override fun getLayoutResource(): Int {
        return R.layout.file_tab_empty_guide_header_view
    }

    override fun initView(view: View) {

    }
}
