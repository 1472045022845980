// View accessors of layout cloud_image_activity_storage_analyzer (what the kotlin-android-extensions plugin generated), for the files that import them.
package kotlinx.android.synthetic.main.cloud_image_activity_storage_analyzer

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnetec.drive.R

val Activity.lottie_view: LottieAnimationView get() = findViewById(R.id.lottie_view)
val Activity.tv_storage_num: TextView get() = findViewById(R.id.tv_storage_num)
val Activity.view_clean: TextView get() = findViewById(R.id.view_clean)
val Activity.card_content_layout: LinearLayout get() = findViewById(R.id.card_content_layout)
