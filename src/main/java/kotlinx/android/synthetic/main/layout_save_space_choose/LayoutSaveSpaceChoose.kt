package kotlinx.android.synthetic.main.layout_save_space_choose

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R

// View accessors of layout layout_save_space_choose, for the view that inflates it.

val View.bgSaveAndServer: CheckBox get() = findViewById(R.id.bgSaveAndServer)
val View.iv_save_local_and_server: ImageView get() = findViewById(R.id.iv_save_local_and_server)
val View.tvSaveLocalAndServer: TextView get() = findViewById(R.id.tvSaveLocalAndServer)
val View.tvCloudFreeSpace: TextView get() = findViewById(R.id.tvCloudFreeSpace)
val View.tvSaveLocal: CheckBox get() = findViewById(R.id.tvSaveLocal)
val View.iv_save_local: ImageView get() = findViewById(R.id.iv_save_local)
val View.tvLocalFreeSpace: TextView get() = findViewById(R.id.tvLocalFreeSpace)
val View.tv_dir_for_save_local: TextView? get() = findViewById(R.id.tv_dir_for_save_local)
val View.dirLayout: View get() = findViewById(R.id.dirLayout)
val View.dirTv: TextView get() = findViewById(R.id.dirTv)
