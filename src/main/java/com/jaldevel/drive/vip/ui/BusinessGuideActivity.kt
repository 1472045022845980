/*
 * A static launcher starts this host activity, which shows a guide dialog chosen by
 * BottomGuideFactory from the scene id and the intent extras. A shared GuideStateHolder flag is
 * set before launch and cleared in onDestroy, so only one guide can be up at a time. If the
 * factory returns no dialog, the caller's ResultReceiver gets code -1 and the activity finishes
 * with RESULT_CANCELED. Lifecycle overrides pass exceptions to GaeaExceptionCatcher.
 */
package com.jaldevel.drive.vip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import androidx.fragment.app.DialogFragment
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.vip.scene.BottomGuideFactory
import com.torsavio.kotlin.extension.Tag

/**
 * 业务引导中转页面，用于将业务跳转诱导到对应的中转页面
 */
@Tag("BusinessGuideActivity")
class BusinessGuideActivity : BaseActivity() {

    companion object SceneGuideLauncher {

        @JvmOverloads
        @JvmStatic
        fun startSceneGuide(
            context: Context?,
            requestCode: Int = -1,
            sceneId: Int,
            listener: ResultReceiver? = null,
            bundle: Bundle? = null
        ): Boolean {
            if (context == null) return false
            // Reports true while a guide is already up, so the caller sees success but no second
            // activity opens.
            if (GuideStateHolder.isGuideShowing()) return true

            // 标志变量修改，表示已经被修改
            GuideStateHolder.setGuideShowing(true)

            val intent = Intent(context, BusinessGuideActivity::class.java).apply {
                putExtra("extra_scene_id", sceneId)
                putExtra("extra_scene_listener", listener)
                // Bundle extras are added after the two fixed keys, so a bundle carrying the same
                // keys overwrites them.
                bundle?.let {
                    putExtras(it)
                }
            }
            // Only an Activity can start for a result, and only when requestCode is not -1. Other
            // contexts need FLAG_ACTIVITY_NEW_TASK.
            if (context is Activity) {
                if (requestCode == -1) {
                    context.startActivity(intent)
                } else {
                    context.startActivityForResult(intent, requestCode)
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            return true

        }

    }

    private val sceneId by lazy {
        // Falls back to -1 when the intent or the extra is missing.
        intent?.getIntExtra("extra_scene_id", -1) ?: -1
    }

    private val data by lazy {
        // Holds the whole extras bundle, including the scene id and listener entries.
        intent?.extras
    }

    /**
     * Lazy, so the factory runs once; null means this scene has no guide dialog.
     */
    private val guideView: DialogFragment? by lazy {
        BottomGuideFactory().`引导弹窗`(sceneId, data)
    }

    private val resultReceiver by lazy {
        intent?.getParcelableExtra<ResultReceiver>("extra_scene_listener")
    }

    override fun getLayoutId(): Int = 0

    override fun initView() {
        // The fragment tag combines the dialog's class name with this activity's hash code.
        guideView?.show(supportFragmentManager, "${guideView?.javaClass?.name}_${hashCode()}")
        if (guideView == null) {
            resultReceiver?.send(-1, Bundle.EMPTY)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Also forwards the activity result to the dialog fragment.
            guideView?.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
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

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Clearing the flag lets the next startSceneGuide call launch a guide again.
            GuideStateHolder.setGuideShowing(false)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
