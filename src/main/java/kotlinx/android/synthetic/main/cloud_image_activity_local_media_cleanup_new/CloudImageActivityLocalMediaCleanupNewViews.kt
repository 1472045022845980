// View accessors of layout cloud_image_activity_local_media_cleanup_new (what the kotlin-android-extensions plugin generated), for the files that import them.
package kotlinx.android.synthetic.main.cloud_image_activity_local_media_cleanup_new

import android.app.Activity
import com.cyviren.compass.ui.widget.EmptyView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

val Activity.iv_left: ImageView get() = findViewById(R.id.iv_left)
val Activity.tv_right: TextView get() = findViewById(R.id.tv_right)
val Activity.ll_content: LinearLayout get() = findViewById(R.id.ll_content)
val Activity.empty_view: EmptyView get() = findViewById(R.id.empty_view)
val Activity.fmAdContainer: FrameLayout get() = findViewById(R.id.fmAdContainer)
val Activity.rv: RecyclerView get() = findViewById(R.id.rv)
val Activity.tvClean: TextView get() = findViewById(R.id.tvClean)
