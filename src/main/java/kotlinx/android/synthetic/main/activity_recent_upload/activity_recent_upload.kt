package kotlinx.android.synthetic.main.activity_recent_upload

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.ui.widget.EmptyView
import com.valnetec.drive.R

/* The views of activity_recent_upload.xml, as the synthetic-view plugin would expose them. */

val Activity.rv_content: RecyclerView get() = findViewById(R.id.rv_content)

val Activity.empty_view: EmptyView get() = findViewById(R.id.empty_view)

val Activity.ll_bottom_tools: LinearLayout get() = findViewById(R.id.ll_bottom_tools)

val Activity.btn_share: Button get() = findViewById(R.id.btn_share)

val Activity.btn_clear_record: Button get() = findViewById(R.id.btn_clear_record)
