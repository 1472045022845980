// View accessors of layout cloud_image_activity_local_media_cleanup (what the kotlin-android-extensions plugin generated), for the files that import them.
package kotlinx.android.synthetic.main.cloud_image_activity_local_media_cleanup

import android.app.Activity
import com.cyviren.compass.business.widget.titlebar.NormalTitleBarView
import com.cyviren.compass.business.widget.toolsview.BottomToolsView
import com.cyviren.compass.ui.widget.EmptyView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R

val Activity.view_title: NormalTitleBarView get() = findViewById(R.id.view_title)
val Activity.view_bottom_tools: BottomToolsView get() = findViewById(R.id.view_bottom_tools)
val Activity.empty_view: EmptyView get() = findViewById(R.id.empty_view)
val Activity.bg_image: ImageView get() = findViewById(R.id.bg_image)
val Activity.fl_container: FrameLayout get() = findViewById(R.id.fl_container)
val Activity.cleanup_top_tip: TextView get() = findViewById(R.id.cleanup_top_tip)
val Activity.bottom_button_layout: TextView get() = findViewById(R.id.bottom_button_layout)
