package kotlinx.android.synthetic.main.share_resource_feed_view.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.ui.widget.EmptyView

// The views of share_resource_feed_view, looked up in the view that inflated it.

val View.empty_view: EmptyView get() = findViewById(R.id.empty_view)

val View.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
