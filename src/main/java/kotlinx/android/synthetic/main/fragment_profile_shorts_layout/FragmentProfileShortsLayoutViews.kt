package kotlinx.android.synthetic.main.fragment_profile_shorts_layout

import androidx.fragment.app.Fragment
import com.torsavio.united.widget.smartrefresh.SmartRefreshLayout
import com.valnetec.drive.R
import com.cyviren.compass.shareresource.ui.view.VerticalViewPager
import com.cyviren.compass.ui.widget.EmptyView

// The views of fragment_profile_shorts_layout, looked up in the fragment's view.

val Fragment.view_pager: VerticalViewPager get() = requireView().findViewById(R.id.view_pager)

val Fragment.refresh_layout: SmartRefreshLayout get() = requireView().findViewById(R.id.refresh_layout)

val Fragment.empty_view: EmptyView get() = requireView().findViewById(R.id.empty_view)
