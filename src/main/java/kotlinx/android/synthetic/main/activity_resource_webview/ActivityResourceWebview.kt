package kotlinx.android.synthetic.main.activity_resource_webview

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valnetec.drive.R

// View accessors of layout activity_resource_webview, for the activity that shows it.

val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.iv_avatar: ImageView get() = findViewById(R.id.iv_avatar)
val Activity.tv_login: TextView get() = findViewById(R.id.tv_login)
val Activity.image_loading: LottieAnimationView get() = findViewById(R.id.image_loading)
