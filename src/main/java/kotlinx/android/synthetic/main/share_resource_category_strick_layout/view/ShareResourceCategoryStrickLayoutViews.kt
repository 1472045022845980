package kotlinx.android.synthetic.main.share_resource_category_strick_layout.view

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.shareresource.ui.view.ShareResourceCategoryView

// The views of share_resource_category_strick_layout (and its _dark twin, same ids), looked up in
// the view that inflated it.

val View.selectedRv: RecyclerView get() = findViewById(R.id.selectedRv)

val View.foldView: View get() = findViewById(R.id.foldView)

val View.foldImg: ImageView get() = findViewById(R.id.foldImg)

val View.hotView: View get() = findViewById(R.id.hotView)

val View.floatCategoryView: ShareResourceCategoryView get() = findViewById(R.id.floatCategoryView)
