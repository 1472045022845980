/*
 * A fixed title bar that adds the jaldevel_normal_titlebar layout on top of whatever the base
 * class inflated. It exposes its child views as lazily looked-up properties for callers to
 * configure. It also has helpers to show the user's avatar and to switch the left text between two
 * ConstraintLayout sizing modes.
 */
package com.jaldevel.drive.business.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.app.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.ui.widget.titlebar.VipAvatarIconView
import com.torsavio.united.widget.ViewVisibilityUtils

@Deprecated("use jaldevel_base_titlebar.xml")
class NormalTitleBarView : BaseTitleBarView {
    
    /**
     * Each lookup runs on first access. Because the constructor has already inflated the layout,
     * the views are found among this view's children.
     */
    val centerTextView by lazy { findViewById<TextView>(R.id.center_text) }
    val leftImageView by lazy { findViewById<ImageView>(R.id.left_image) }
    val rightImageView by lazy { findViewById<ImageView>(R.id.right_image) }
    val vipAvatarIconView: VipAvatarIconView by lazy { findViewById<VipAvatarIconView>(R.id.user_avatar_icon_view) }
    val ivPhotoDecorate: ImageView by lazy { findViewById<ImageView>(R.id.iv_photo_decorate) }
    val leftTextView by lazy { findViewById<TextView>(R.id.left_text) }
    val rightTextView by lazy { findViewById<TextView>(R.id.right_text) }
    val bottomLine by lazy { findViewById<View>(R.id.bottom_line) }
    
    constructor(context: Context) : this(context, null)
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The base constructor runs first. So any layout named by the style attribute is already a
        // child, and this layout is added after it.
        LayoutInflater.from(context).inflate(R.layout.jaldevel_normal_titlebar, this, true)
    }
    
    fun showVipAvatarView() {
        ViewVisibilityUtils.show(vipAvatarIconView)
        // Loads the current account's avatar into the inner avatar view, passing the default
        // avatar drawable.
        ImageLoader.getInstance()
            .displayAvatar(AccountManager.currentUid(), R.drawable.ic_user_default_avatar,
                vipAvatarIconView.avatarView)
        ViewVisibilityUtils.show(ivPhotoDecorate)
    }
    
    /**
     * 设置左文案支持编辑状态下的layoutParam
     */
    fun setUpLeftTvEditLayoutParam() {
        (leftTextView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // -1 is ConstraintLayout's unset value, so this drops the right constraint and lets
            // the wrapped text size itself.
            it.rightToLeft = -1
            leftTextView.layoutParams = it
        }
    }
    
    /**
     * 设置左文案支持非编辑状态下的layoutParam
     */
    fun setUpLeftTvNoEditLayoutParam() {
        (leftTextView.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            // A width of 0 means match constraints. The text then stretches from its start up to
            // the left edge of tv_share.
            it.width = 0
            it.rightToLeft = R.id.tv_share
            // Assigning the params back requests a new layout, so the change takes effect.
            leftTextView.layoutParams = it
        }
    }
}
