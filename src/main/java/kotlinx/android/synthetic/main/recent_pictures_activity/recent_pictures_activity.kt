package kotlinx.android.synthetic.main.recent_pictures_activity

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.business.widget.pullrefresh.CustomPullToRefreshLayout
import com.cyviren.compass.business.widget.toolsview.BottomToolsView
import com.cyviren.compass.ui.widget.EmptyView
import com.valnetec.drive.R

/* The views of recent_pictures_activity.xml, as the synthetic-view plugin would expose them. */

val Activity.pull_refresh_layout: CustomPullToRefreshLayout get() = findViewById(R.id.pull_refresh_layout)

val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)

val Activity.empty_view: EmptyView get() = findViewById(R.id.empty_view)

val Activity.view_bottom_tools: BottomToolsView get() = findViewById(R.id.view_bottom_tools)
