/*
 * Adds a header entry that shows only when the key_show_pixela flag in ConfigManager3 is set, and
 * is hidden by default. initView fills its label with fixed text and sends clicks anywhere on the
 * view to onPixelaClicked.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.content.Context
import android.view.View
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * Pixela入口
 */
internal class PixelaHeader(context: Context, headerLayoutId: Int) :
    BaseHeaderView(context, headerLayoutId) {

    override fun getLayoutResource(): Int {
        return R.layout.pixela_header_layout
    }

    override fun isFloatable(): Boolean {
        return ConfigManager3.getInstance().getBoolean("key_show_pixela", false)
    }

    override fun initView(view: View) {
        val tvPixela = view.findViewById<TextView>(R.id.tv_pixela)
        // Fixed literal text, not a string resource.
        tvPixela.text = "From Pixela"

        view.setOnClickListener {
            onPixelaClicked(it)
        }
    }

    private fun onPixelaClicked(view: View) {
    }
}
