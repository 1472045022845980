package kotlinx.android.synthetic.main.activity_user_profile

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.valnetec.drive.R
import com.cyviren.compass.shareresource.ui.view.FollowLayout

// The views of activity_user_profile, looked up in the activity.

val Activity.abl_profile: AppBarLayout get() = findViewById(R.id.abl_profile)

val Activity.toolbar_mine: View get() = findViewById(R.id.toolbar_mine)

val Activity.iv_mine_back: ImageView get() = findViewById(R.id.iv_mine_back)

val Activity.ll_user_info: LinearLayout get() = findViewById(R.id.ll_user_info)

val Activity.ll_user_top_info: LinearLayout get() = findViewById(R.id.ll_user_top_info)

val Activity.iv_avatar_image: ImageView get() = findViewById(R.id.iv_avatar_image)

val Activity.iv_avatar_image_toolbar: ImageView get() = findViewById(R.id.iv_avatar_image_toolbar)

val Activity.tv_user_name: TextView get() = findViewById(R.id.tv_user_name)

val Activity.tv_user_name_top: TextView get() = findViewById(R.id.tv_user_name_top)

val Activity.tv_number_of_fans: TextView get() = findViewById(R.id.tv_number_of_fans)

val Activity.cl_follow_center: FollowLayout get() = findViewById(R.id.cl_follow_center)

val Activity.cl_follow_top: FollowLayout get() = findViewById(R.id.cl_follow_top)

val Activity.view_top_radius: View get() = findViewById(R.id.view_top_radius)

val Activity.view_top_radius_black: View get() = findViewById(R.id.view_top_radius_black)

val Activity.tab_layout_profile: TabLayout get() = findViewById(R.id.tab_layout_profile)

val Activity.view_pager_profile: ViewPager2 get() = findViewById(R.id.view_pager_profile)
