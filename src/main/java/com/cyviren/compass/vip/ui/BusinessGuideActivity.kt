/*
 * Hosts, with no layout of its own, a DialogFragment that BusinessGuideSceneFactory picks from the
 * scene id in the intent. Every static entry point funnels into startSceneGuide. That method uses
 * the VipUiState flag so only one guide starts at a time, and onDestroy clears the flag. The scene
 * id, extra bundle and receiver travel as intent extras and are read lazily once the activity
 * runs. If the factory returns null, the receiver gets code -1 and the activity finishes as
 * cancelled.
 */
package com.cyviren.compass.vip.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver

import androidx.fragment.app.DialogFragment

import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.vip.scene.BusinessGuideSceneFactory

/**
 * Activity for business guide
 */
@Tag("BusinessGuideActivity")
class BusinessGuideActivity : BaseActivity() {

    companion object {

        /**
         * start scene guild view
         * @param context [Context]
         * @param requestCode requestCode
         * @param from from
         * @param listener [ResultReceiver]
         * @param data [Bundle]
         */
        @JvmStatic
        @JvmOverloads
        fun startSceneGuide(
                context: Context?,
                requestCode: Int = -1,
                from: Int,
                listener: ResultReceiver? = null,
                data: Bundle? = null
        ): Boolean {
            // A null context is the only case that returns false.
            context ?: return false

            // While a guide is already up, this reports true as if started but launches nothing.
            if (VipUiState.getEnabled()) {
                return true
            }

            // Set before launching; the started activity clears it in onDestroy.
            VipUiState.setEnabled(true)
            val intent = Intent(context, BusinessGuideActivity::class.java)
            intent.putExtra("extra_scene_id", from)
            intent.putExtra("extra_scene_listener", listener)
            // These extras are merged after the two scene keys, so a bundle holding extra_scene_id
            // or extra_scene_listener overrides them.
            data?.let {
                intent.putExtras(it)
            }
            // Only an Activity can receive a result; any other context needs NEW_TASK to start an
            // activity, and requestCode is ignored there.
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

        // The call forms of the guide's callers; each starts the scene's guide (see startSceneGuide).
        @JvmStatic
        fun start(context: Context?, requestCode: Int, from: Int): Boolean =
            startSceneGuide(context, requestCode, from)

        @JvmStatic
        fun launchGuide(context: Context?, sceneId: Int, bundle: Bundle? = null): Boolean =
            startSceneGuide(context, from = sceneId, data = bundle)

        @JvmStatic
        fun launchGuide(context: Context?, sceneType: Int): Boolean =
            startSceneGuide(context, from = sceneType)

        @JvmStatic
        fun launchGuide(context: Activity, guideType: Int, extraParams: Bundle?): Boolean =
            startSceneGuide(context, from = guideType, data = extraParams)

        @JvmStatic
        fun launchGuide(context: Context?, requestCode: Int, sceneId: Int, listener: ResultReceiver?, data: Bundle?): Boolean =
            startSceneGuide(context, requestCode, sceneId, listener, data)

        @JvmStatic
        fun launchGuideWithSource(context: Context?, sourceId: Int): Boolean =
            startSceneGuide(context, from = sourceId)
    }

    /**
     * Falls back to -1 when the extra is missing, and the factory receives that value as is.
     */
    private val sceneId: Int by lazy {
        intent?.getIntExtra(
                "extra_scene_id",
                -1
        ) ?: -1
    }

    private val data: Bundle? by lazy {
        intent?.extras
    }

    /**
     * Built once on first access; data is the whole extras bundle, so the factory also sees
     * extra_scene_id and the receiver.
     */
    private val guideView: DialogFragment? by lazy {
        BusinessGuideSceneFactory().createSceneGuide(sceneId, data)
    }

    private val resultReceiver: ResultReceiver? by lazy {
        intent?.getParcelableExtra<ResultReceiver>("extra_scene_listener")
    }

    override fun getLayoutId() = 0

    override fun initView() {
        // The tag joins the fragment class name and this activity's hash, for example
        // SomeGuide_1234; a null guide shows nothing.
        guideView?.show(supportFragmentManager, "${guideView?.javaClass?.name}_${hashCode()}")

        if (guideView == null) {
            // With no guide for the scene, the receiver is told -1 with an empty bundle before the
            // activity finishes.
            resultReceiver?.send(-1, Bundle.EMPTY)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result this activity receives on to the guide fragment as well.
        guideView?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the single-guide flag so the next startSceneGuide call can launch again.
        VipUiState.setEnabled(false)
    }
}
