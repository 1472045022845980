package kotlinx.android.synthetic.main.layout_offline_upload

import androidx.fragment.app.Fragment
import com.cyviren.compass.business.widget.VDTopWebsiteView
import com.valnetec.drive.R

// The websites grid of layout_offline_upload.

val Fragment.recycler_view: VDTopWebsiteView get() = requireView().findViewById(R.id.recycler_view)
