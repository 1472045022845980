/*
 * A compound view that inflates its own follow-button layout and switches it between a followed
 * and a not-followed look. Callers only need changeFollowState after construction, and each call
 * looks up the child views again by id.
 */
package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.torsavio.united.widget.setVisible

class FollowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // is what lets findViewById in changeFollowState find them.
        LayoutInflater.from(context).inflate(R.layout.follow_layout, this, true)
    }

    /**
     * 修改关注按钮样式
     */
    fun changeFollowState(isFollowed: Boolean) {
        // Each branch sets background, icon visibility and title together, so the three always
        // agree with the last state passed in.
        if (isFollowed) {
            findViewById<ConstraintLayout>(R.id.cl_follow_layout).setBackgroundResource(R.drawable.bg_share_resource_already_follow)
            findViewById<ImageView>(R.id.iv_follow).setVisible(false)
            findViewById<TextView>(R.id.tv_title).setText(R.string.follow_success)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_follow_layout).setBackgroundResource(R.drawable.bg_share_resource_follow)
            findViewById<ImageView>(R.id.iv_follow).setVisible(true)
            findViewById<TextView>(R.id.tv_title).setText(R.string.follow_server_text_1)
        }
    }
}
