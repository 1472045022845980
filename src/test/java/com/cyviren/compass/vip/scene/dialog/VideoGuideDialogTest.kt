package com.cyviren.compass.vip.scene.dialog

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.widget.ImageView
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoGuideDialogTest {

    @Test
    fun closeIconReportsTheCloseOnce() {
        val results = mutableListOf<Int>()
        val receiver = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                results.add(resultCode)
            }
        }
        // The player's speed-up guide (scene 10001), as BusinessGuideActivity.startSceneGuide starts it.
        val intent = Intent(RuntimeEnvironment.getApplication(), BusinessGuideActivity::class.java)
            .putExtra("extra_scene_id", 10001)
            .putExtra(BaseBusinessGuideDialog.SCENE_LISTENER, receiver)
        val page = Robolectric.buildActivity(BusinessGuideActivity::class.java, intent).setup().get()
        val guide = page.supportFragmentManager.fragments.filterIsInstance<VideoGuideDialog>().single()

        // The placeholder layout gives the icon no size, so its click is run without a tap.
        guide.requireView().findViewById<ImageView>(R.id.iv_close).performClick()
        SignIn.idle()

        assertEquals(listOf(200), results)
    }
}
