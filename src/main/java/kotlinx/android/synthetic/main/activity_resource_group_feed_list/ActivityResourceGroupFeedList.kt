package kotlinx.android.synthetic.main.activity_resource_group_feed_list

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.valnetec.drive.R

// View accessors of layout activity_resource_group_feed_list, for the activity that shows it.

val Activity.appBarLayout: AppBarLayout get() = findViewById(R.id.appBarLayout)
val Activity.bg_top_bar: View get() = findViewById(R.id.bg_top_bar)
val Activity.tv_bar_finish: TextView get() = findViewById(R.id.tv_bar_finish)
val Activity.tv_bar_title: TextView get() = findViewById(R.id.tv_bar_title)
val Activity.largeIv: ImageView get() = findViewById(R.id.largeIv)
val Activity.tv_feed_file_count: TextView get() = findViewById(R.id.tv_feed_file_count)
val Activity.rl_list_content: FrameLayout get() = findViewById(R.id.rl_list_content)
val Activity.smart_refresh: SmartRefreshLayout? get() = findViewById(R.id.smart_refresh)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.iv_group_ask_question: ImageView get() = findViewById(R.id.iv_group_ask_question)
