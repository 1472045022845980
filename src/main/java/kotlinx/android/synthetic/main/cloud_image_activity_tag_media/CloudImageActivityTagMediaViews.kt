// View accessors of layout cloud_image_activity_tag_media (what the kotlin-android-extensions plugin generated), for the files that import them.
package kotlinx.android.synthetic.main.cloud_image_activity_tag_media

import android.app.Activity
import com.cyviren.compass.business.widget.titlebar.NormalTitleBarView
import com.cyviren.compass.business.widget.toolsview.BottomToolsView
import com.cyviren.compass.ui.widget.EmptyView
import com.valnetec.drive.R

val Activity.view_title: NormalTitleBarView get() = findViewById(R.id.view_title)
val Activity.view_bottom_tools: BottomToolsView get() = findViewById(R.id.view_bottom_tools)
val Activity.empty_view: EmptyView get() = findViewById(R.id.empty_view)
