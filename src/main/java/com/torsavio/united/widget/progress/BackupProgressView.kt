/*
 * Shows a backup's progress. updateProgress reveals the bar and size text, fills them from the
 * byte counts and keeps an icon spinning, but it only acts when the passed tag equals this view's
 * tag field, so that field must be set first. The spin animator is shared state: hiding the view
 * or detaching it cancels the animator, and showing the view starts it again. On reattach the spin
 * resumes only if an animator was created earlier.
 */
package com.torsavio.united.widget.progress

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.storage.formatSize
import com.torsavio.united.widget.ViewUtils

@Tag("BackupProgressView")
class BackupProgressView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_backup_view_backup_progress, this)
    }

    private var backingUpAnimator: ObjectAnimator? = null
    var tag: String = ""

    private fun startBackingUpAnimation() {
        // Skips a second start while one is already running, so repeated progress updates neither
        // stack animators nor reset the spin.
        if (backingUpAnimator?.isRunning == true || backingUpAnimator?.isStarted == true) {
            return
        }
        val iconView = findViewById<ImageView>(R.id.iv_icon_frame)
        // Each new animator starts from the icon's current angle, so spinning again after a cancel
        // continues from there instead of snapping back.
        backingUpAnimator = ObjectAnimator.ofFloat(
            findViewById(R.id.iv_icon_frame), "rotation",
            iconView.rotation, iconView.rotation + 360
        ).apply {
            // One full turn per second, repeating until setVisibility or detaching cancels it.
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
        }
        backingUpAnimator?.start()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility != View.VISIBLE) {
            backingUpAnimator?.cancel()
        } else {
            startBackingUpAnimation()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A null animator means no spin has been started yet, so attaching alone does not begin
        // one.
        if (backingUpAnimator != null && visibility == View.VISIBLE) {
            startBackingUpAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        backingUpAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    fun updateProgress(
        tag: String,
        rate: Long,
        backupSize: Long,
        totalSize: Long
    ) {
        if (tag != this.tag) {
            return
        }
        "$rate, $backupSize, $totalSize".d()
        ViewUtils.show(findViewById<ProgressBar>(R.id.backup_progress))
        ViewUtils.show(findViewById<TextView>(R.id.tv_progress))

        // A rate of 1536 gives "1.5Mb/s", while 512 gives "512Kb/s".
        val speedStr = if (rate >= 1024) {
            String.format("%.1fMb/s", rate.toFloat() / 1024)
        } else {
            String.format("%dKb/s", rate)
        }
        if (Logger.enable) {
            "updateProgress.speedStr=$speedStr".d()
        }
        findViewById<TextView>(R.id.tv_progress).text =
            context.getString(
                R.string.backup_progress_text_format,
                formatSize(backupSize),
                formatSize(totalSize)
            )
        // With backupSize 250 and totalSize 1000 the bar gets 25.
        findViewById<ProgressBar>(R.id.backup_progress).progress =
            (backupSize.toFloat() / totalSize * 100).toInt()
        startBackingUpAnimation()
    }
}
