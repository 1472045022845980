package kotlinx.android.synthetic.main.fragment_safe_box_layout

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cyviren.compass.business.widget.customrecyclerview.PullWidgetRecyclerView
import com.cyviren.compass.ui.widget.EmptyView
import com.valnetec.drive.R

// View accessors of layout fragment_safe_box_layout, for the fragment that shows it.

val Fragment.root: LinearLayout get() = requireView().findViewById(R.id.root)
val Fragment.rv_list: PullWidgetRecyclerView get() = requireView().findViewById(R.id.rv_list)
val Fragment.empty_view: EmptyView get() = requireView().findViewById(R.id.empty_view)
val Fragment.bottom_bar: LinearLayout get() = requireView().findViewById(R.id.bottom_bar)
val Fragment.ll_protects: LinearLayout get() = requireView().findViewById(R.id.ll_protects)
val Fragment.btn_more: Button get() = requireView().findViewById(R.id.btn_more)
val Fragment.btn_to_delete: Button get() = requireView().findViewById(R.id.btn_to_delete)
val Fragment.btn_to_download: Button get() = requireView().findViewById(R.id.btn_to_download)
val Fragment.fab_upload: View get() = requireView().findViewById(R.id.fab_upload)
val Fragment.tv_enter_detail: TextView get() = requireView().findViewById(R.id.tv_enter_detail)
