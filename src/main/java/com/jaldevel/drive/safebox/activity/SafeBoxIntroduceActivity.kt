/*
 * Introduction screen where a selectable image works as a toggle. Each tap flips the image's
 * selected state, and the text button is enabled only while the image is selected. Tapping the
 * button opens the password setting screen and finishes this one.
 */
package com.jaldevel.drive.safebox.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.jaldevel.drive.BaseActivity

class SafeBoxIntroduceActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SafeBoxIntroduceActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        findViewById<TextView>(2131692685).setOnClickListener {
            SafeBoxPwdSettingActivity.start(this@SafeBoxIntroduceActivity)
            // finish removes this screen from the back stack once password setup has started.
            finish()
        }

        findViewById<ImageView>(2131690900).setOnClickListener {
            findViewById<ImageView>(2131690900).isSelected = !findViewById<ImageView>(2131690900).isSelected
            findViewById<TextView>(2131692685).isEnabled = findViewById<ImageView>(2131690900).isSelected
        }
    }

    override fun getLayoutId() = 2131951699


}
