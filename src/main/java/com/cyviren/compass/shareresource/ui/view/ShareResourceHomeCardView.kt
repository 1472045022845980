/*
 * Shows a horizontal strip of video share resources, loaded through a LiveData with a limit of 8,
 * followed by a trailing "more" entry. Construction inflates the layout and sets up the
 * RecyclerView: it turns off item animation, uses a horizontal layout manager and adds a spacing
 * decoration. It then installs the tap handler and starts observing the data with the given owner,
 * so each emission flows through updateData into the adapter. A tap on the sentinel entry opens
 * the video category feed. Other entries open either the YouTube player or, once the dynamic
 * player library has loaded, the detail video screen; both of those paths report two statistics
 * events.
 */
package com.cyviren.compass.shareresource.ui.view

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.shareresource.domain.getHomeCardShareResources
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.model.getShareVideoUrlOrEmpty
import com.cyviren.compass.shareresource.ui.ShareResourceDetailVideoActivity
import com.cyviren.compass.shareresource.ui.ShareResourceFeedCategoriesActivity
import com.cyviren.compass.shareresource.ui.YoutubeVideoActivity
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceDefaults
import com.cyviren.compass.shareresource.ui.adapter.ShareResourceHomeCardAdapter
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.LoadingDialog
import kotlin.math.roundToInt

@Tag("ShareResourceHomeCardView")
class ShareResourceHomeCardView(
    context: Context, attrs: AttributeSet?, owner: LifecycleOwner
) : ConstraintLayout(context, attrs) {
    /**
     * 加载最多8个video
     */
    private val liveData: LiveData<List<ShareResourceDataItem>> by lazy {
        // The lazy delegate defers this query until the observe call at the end of init, so it
        // still runs during construction.
        getHomeCardShareResources(context, ShareResourceDataItem.ShareResourceType.VIDEO.type, 8)
    }

    /**
     * Builds the view from code with no XML attributes.
     */
    constructor(context: Context, owner: LifecycleOwner) : this(context, null, owner)

    /**
     * Public, and also read by the spacing decoration, which needs the current item count at
     * layout time.
     */
    val adapter = ShareResourceHomeCardAdapter()

    private var observer: Observer<List<ShareResourceDataItem>>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.share_resources_home_card_view, this, true)

        // 禁用RecyclerView的动画
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = null

        // 初始化RecyclerView
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )

        // On a density of 2.0 this gives 17.46, which rounds to 17, so each inner side gets 17 / 2
        // = 8 px by integer division and neighbouring items end up 16 px apart; edgeSpacing always
        // evaluates to 0.
        val itemSpacing = (context.resources.displayMetrics.density * 8.73f).roundToInt()
        val edgeSpacing = (context.resources.displayMetrics.density * 0f).roundToInt()

        // 添加统一的ItemDecoration
        findViewById<RecyclerView>(R.id.recycler_view)?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, position: Int, parent: RecyclerView
            ) {
                // The left side of the first item and the right side of the last item get
                // edgeSpacing, and all other sides get half the item spacing; with a single item,
                // both of its sides get edgeSpacing.
                outRect.set(
                    if (position == 0) edgeSpacing else itemSpacing / 2,
                    0,
                    if (position == adapter.getItemCount() - 1) edgeSpacing else itemSpacing / 2,
                    0
                )
            }
        })

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The sentinel is matched by equality against the shared default item, so any item equal
        // to it also opens the feed instead of a detail screen.
        adapter.onClickItemListener = { item ->
            if (item == ShareResourceDefaults.emptyShareResourceItem) {
                // 跳转到更多视频
                context.startActivity(
                    ShareResourceFeedCategoriesActivity.getIntent(context, ShareResourceDataItem.ShareResourceType.VIDEO)
                )
            } else {
                // Items with from equal to 3 open the YouTube player from the current top
                // activity; if youtubeInfo is null or there is no top activity, nothing opens, but
                // the statistics below are still reported.
                if (item.from == 3) {
                    item.youtubeInfo?.let {
                        ActivityLifecycleManager.getTopActivity()?.let { activity ->
                            YoutubeVideoActivity.start2(
                                activity,
                                it.origin_res_id,
                                it,
                                2
                            )
                        }
                    }
                } else {
                    // The loading dialog is created on first access by the next line, and every
                    // use goes through a null-safe call.
                    val weakDialog by WeakReferenceProperty<Dialog> {
                        LoadingDialog.build(context, context.getString(R.string.share_resource_record_dialog_title_loading))
                    }
                    weakDialog?.setCancelable(false)
                    weakDialog?.show()
                    // The dialog cannot be cancelled while the library loads and is dismissed on
                    // both outcomes; navigation happens only in onLoaded, so a load error leaves
                    // the user on this card.
                    DynamicPlayerSoManager.getLoader(context).load(
                        "javaClass",
                        object : DynamicSoLoadListener {
                            override fun onLoaded() {
                                weakDialog?.dismiss()
                                val mediaUrl = item.getShareVideoUrlOrEmpty()

                                val intent = ShareResourceDetailVideoActivity.buildIntent(context,  mediaUrl, item, 2)
                                context.startActivity(intent)
                            }

                            override fun onError(error: Throwable) {
                                weakDialog?.dismiss()
                            }
                        })
                }
                // Both events fire right after the navigation is started, before the asynchronous
                // library load finishes, so they are counted even if the load later fails.
                StatisticsReporter.report("share_resource_detail_action", "${item.resourceInfo.id}")
                StatisticsReporter.report("share_resource_home_card_jump_detail", "${item.resourceInfo.id}")
            }
        }

        if (observer == null) {
            // A null emission is ignored and the adapter keeps its previous items.
            observer = Observer { data ->
                if (data == null) {
                    return@Observer
                }
                (data as? ArrayList<ShareResourceDataItem>)?.add(ShareResourceDefaults.emptyShareResourceItem)
                updateData(data)
            }
        }

        observer?.let {
            // Because observation is tied to the owner, updates are delivered only while the owner
            // is active and stop when it is destroyed.
            liveData.observe(owner, it)
        }
    }

    /**
     * Replaces the adapter contents with the given list as is; a caller pushing data here directly
     * gets no "more" entry unless its list already contains one.
     */
    fun updateData(newData: List<ShareResourceDataItem>) {
        adapter.setItems(newData)
    }
}
