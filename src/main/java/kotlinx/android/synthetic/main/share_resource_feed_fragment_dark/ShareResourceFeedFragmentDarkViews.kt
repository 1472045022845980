package kotlinx.android.synthetic.main.share_resource_feed_fragment_dark

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.valnetec.drive.R
import com.cyviren.compass.shareresource.ui.view.ShareResourceCategoryStrictView
import com.cyviren.compass.ui.widget.EmptyView

// The views of share_resource_feed_fragment_dark, looked up in the fragment's view.

val Fragment.smart_refresh: SmartRefreshLayout get() = requireView().findViewById(R.id.smart_refresh)

val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)

val Fragment.empty_view: EmptyView get() = requireView().findViewById(R.id.empty_view)

val Fragment.categoryStrictView: ShareResourceCategoryStrictView get() = requireView().findViewById(R.id.categoryStrictView)
