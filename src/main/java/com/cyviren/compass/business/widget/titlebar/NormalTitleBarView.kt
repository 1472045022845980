/*
 * A deprecated title bar that inflates the normal title bar layout after any layout the base class
 * inflated. Each view property looks up its id on first access and caches the result. The
 * left-text methods switch the text between fitting its content and stretching up to the share
 * view.
 */
package com.cyviren.compass.business.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.ui.widget.titlebar.VipAvatarIconView

@Deprecated("use jaldevel_base_titlebar.xml")
class NormalTitleBarView : BaseTitleBarView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_title_bar_normal, this)
    }

    val leftTextView by lazy {
        findViewById<TextView>(R.id.title_bar_left_tv)
    }

    fun setUpLeftTvEditLayoutParam() {
        // The as? cast makes this method do nothing when the params are not ConstraintLayout
        // params.
        val layoutParams = leftTextView.layoutParams as? ConstraintLayout.LayoutParams
        if (layoutParams != null) {
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            // Clearing rightToLeft frees the right edge, so with WRAP_CONTENT the text takes only
            // its own width.
            layoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET
            // Assigning the params back is what makes the view lay out again with the edited
            // values.
            leftTextView.layoutParams = layoutParams
        }
    }

    fun setUpLeftTvNoEditLayoutParam() {
        val layoutParams = leftTextView.layoutParams as? ConstraintLayout.LayoutParams
        if (layoutParams != null) {
            // MATCH_CONSTRAINT together with rightToLeft on tv_share stretches the text to fill
            // the space up to the share view.
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            layoutParams.rightToLeft = R.id.tv_share
            leftTextView.layoutParams = layoutParams
        }
    }

    val leftImageView by lazy {
        findViewById<ImageView>(R.id.title_bar_left_img)
    }

    val rightImageView by lazy {
        findViewById<ImageView>(R.id.title_bar_right_img)
    }

    val rightTextView by lazy {
        findViewById<TextView>(R.id.title_bar_right_tv)
    }

    val centerTextView by lazy {
        findViewById<TextView>(R.id.title_bar_tv)
    }

    val vipAvatarIconView: VipAvatarIconView by lazy {
        findViewById<VipAvatarIconView>(R.id.civ_photo)
    }

    val ivPhotoDecorate: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_photo_decorate)
    }

    val bottomLine by lazy {
        findViewById<View>(R.id.bottom_line)
    }

    fun showVipAvatarView() {
        ViewUtils.show(vipAvatarIconView)
        val user = Account.instance
        // Passes the getEmail() value of the account, the default head drawable and the icon's
        // inner avatar view to the image loader.
        ImageLoader.getInstance().displayImage(user.getEmail(), R.drawable.default_user_head_icon, vipAvatarIconView.getAvatarView())
        ViewUtils.show(ivPhotoDecorate)
    }
}
