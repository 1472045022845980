/*
 * Shows the safe box introduction. The open button starts password setup and then finishes this
 * screen. The agreement image acts as a toggle that gates that button.
 */
package com.cyviren.compass.safebox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher

class SafeBoxIntroduceActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_safe_box_introduce

    override fun initView() {
        findViewById<TextView>(R.id.tv_open).setOnClickListener {
            SafeBoxPwdSettingActivity.start(this)
            // Finishing here means back from password setup does not return to the introduction.
            this@SafeBoxIntroduceActivity.finish()
        }

        findViewById<ImageView>(R.id.iv_safeAgreement).setOnClickListener {
            val iv_safeAgreement = findViewById<ImageView>(R.id.iv_safeAgreement)
            // The image's selected state is the agreement flag. Each tap flips it and copies it to
            // the open button, so the button's enabled state before the first tap comes from the
            // layout.
            iv_safeAgreement.isSelected = !iv_safeAgreement.isSelected
            findViewById<TextView>(R.id.tv_open).isEnabled = iv_safeAgreement.isSelected
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, SafeBoxIntroduceActivity::class.java))
        }
    }
}
