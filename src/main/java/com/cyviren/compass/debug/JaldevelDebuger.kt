/*
 * Opens a debug dialog when the device is shaken, but only when DebugUtil reports a debug build.
 * registerSensor attaches a listener to the default accelerometer. The listener drops readings
 * that arrive too soon, measures how far the three axis values moved since the previous reading,
 * and scales that by elapsed time. Above a threshold it asks for the dialog, which opens at most
 * about once a second on the current top FragmentActivity. initView wires the dialog's controls to
 * feature toggles and debug screens, several of which also report statistics events.
 */
package com.cyviren.compass.debug

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.DebugConfig
import com.jaldevel.drive.kernel.util.debug.DebugUtil
import com.torsavio.united.widget.click.setDebouncedClickListener
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.JaldevelDebugActivity
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.debug.fe.activity.DebugSwitchFEHostListActivity
import com.cyviren.compass.debug.firebase.activity.DebugFirebaseConfigListActivity
import com.cyviren.compass.debug.language.LanguageFloatViewController
import com.cyviren.compass.debug.sever.activity.DebugSwitchServerHostActivity
import com.cyviren.compass.statistics.StatisticsReporter
import kotlin.math.sqrt

object JaldevelDebuger {
    /**
     * Time of the last accepted shake, read by showDebugPanelThrottled to drop repeat triggers.
     */
    private var lastShakeTime = 0L
    /**
     * Sample time and axis values live on the object, so every ShakeSensorListener created by
     * registerSensor reads and writes the same state.
     */
    private var lastSensorTime = 0L
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f

    /**
     * Built on first use, so the layout's views are wired by initView through the builder's
     * callback rather than eagerly.
     */
    private val dialogBuilder: DialogFragmentBuilder by lazy {
        DialogFragmentBuilder(
            R.layout.business_debug_home_dialog,
            DialogFragmentBuilder.Theme.CENTER
        ) { view, _ ->
            initView(view)
        }
    }

    /**
     * 显示调试面板
     */
    private fun showDebugPanel() {
        // Returns without showing anything when there is no top activity or it is not a
        // FragmentActivity.
        val activity = ActivityLifecycleManager.getTopActivity() as? FragmentActivity ?: return
        dialogBuilder.show(activity)
        StatisticsReporter.reportEvent("my_test_main_panel_show")
    }

    private fun showDebugPanelThrottled() {
        val currentTime = System.currentTimeMillis()
        // 节流：约 1s 内只触发一次
        if (currentTime - lastShakeTime < 1024) {
            return
        }
        lastShakeTime = currentTime
        showDebugPanel()
    }

    /**
     * Each call registers a new listener; all of them share the object's sample fields.
     */
    fun registerSensor(context: Context) {
        if (!DebugUtil.isDebug()) {
            return
        }
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer =
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager.registerListener(
            ShakeSensorListener(),
            accelerometer,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    /**
     * 初始化View
     */
    private fun initView(view: View) {
        val closeView = view.findViewById<ImageView>(R.id.iv_close)
        closeView.setDebouncedClickListener {
            dialogBuilder.dismiss2()
        }
        // 语言切换
        view.findViewById<CheckBox>(R.id.cb_switch_language).isChecked =
            LanguageFloatViewController.isShown()
        view.findViewById<CheckBox>(R.id.cb_switch_language)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                StatisticsReporter.reportEvent("my_test_switch_language_click")
                if (isChecked) {
                    LanguageFloatViewController.showFloatView()
                } else {
                    LanguageFloatViewController.hideFloatView()
                }
            }
        // 切换域名
        view.findViewById<TextView>(R.id.tv_switch_fe_host).setOnClickListener {
            DebugSwitchServerHostActivity.start(view.context)
            StatisticsReporter.reportEvent("my_test_switch_server_host_click")
        }
        view.findViewById<TextView>(R.id.tv_switch_fe_sever_host).setOnClickListener {
            DebugSwitchFEHostListActivity.start(view.context)
            StatisticsReporter.reportEvent("my_test_switch_server_host_click")
        }

        // Firebase配置
        view.findViewById<TextView>(R.id.tv_firebase).setOnClickListener {
            DebugFirebaseConfigListActivity.start(view.context)
        }
        // Same order as above: load the stored flag first, then listen, so only user changes are
        // written back to DebugConfig.
        view.findViewById<CheckBox>(R.id.cb_switch_ad_model).isChecked =
            DebugConfig.getBoolean(
                "IS_ONLINE_AD"
            )
        view.findViewById<CheckBox>(R.id.cb_switch_ad_model)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                DebugConfig.putBoolean(
                    "IS_ONLINE_AD",
                    isChecked
                )
            }
        view.findViewById<TextView>(R.id.tv_debug_activity).setOnClickListener {
            view.context.startActivity(
                Intent(
                    view.context,
                    JaldevelDebugActivity::class.java
                )
            )
        }
    }

    private class ShakeSensorListener : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val currentTime = System.currentTimeMillis()
            val timeInterval = currentTime - lastSensorTime
            // 采样率过滤：55ms 内忽略，约 18fps
            if (timeInterval < 55) {
                return
            }
            // Readings with fewer than three values are skipped without updating lastSensorTime.
            if (event.values.size < 3) {
                return
            }
            lastSensorTime = currentTime
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            // 计算三轴方向上的增量
            val deltaX = x - lastX
            val deltaY = y - lastY
            val deltaZ = z - lastZ
            // 保存当前值供下次比较
            lastX = x
            lastY = y
            lastZ = z
            // 计算综合位移和速度
            val speed = sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()) *
                    1000 / timeInterval
            if (speed >= 400) {
                showDebugPanelThrottled()
            }
        }

        /**
         * Accuracy changes are ignored; only the raw values drive shake detection.
         */
        override fun onAccuracyChanged(
            sensor: Sensor?,
            accuracy: Int
        ) {

        }
    }
}
