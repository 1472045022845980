/*
 * Shows a card with a horizontal list of VIDEO-type resources from a lazily created LiveData, and
 * sends taps on its items to one of three screens. The init block sets the list's layout manager
 * and item spacing, attaches the adapter, registers the click handler, and then creates one
 * Observer and subscribes it with the given owner. Before each emitted list reaches the adapter
 * through updateData, the more entry is appended to it. A tap on the more entry opens the category
 * screen and returns. Every other tap starts navigation and then reports two statistics events.
 */
package com.jaldevel.drive.shareresource.ui.view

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
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.DynamicSoLoadListener
import com.jaldevel.drive.DynamicSoManager
import com.jaldevel.drive.kernel.android.ext.WeakReferenceDelegate
import com.jaldevel.drive.shareresource.ShareResourceLiveDataProvider
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.model.ShareResourceEventTrace
import com.jaldevel.drive.shareresource.ui.ShareResourceDetailVideoActivity
import com.jaldevel.drive.shareresource.ui.ShareResourceFeedCategoriesActivity
import com.jaldevel.drive.shareresource.ui.YoutubeVideoActivity
import com.jaldevel.drive.shareresource.ui.adapter.ShareResourceAdapterItems
import com.jaldevel.drive.shareresource.ui.adapter.ShareResourceCardAdapter
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.torsavio.kotlin.extension.Tag
import kotlin.math.roundToInt

@Tag("ShareResourceHomeCardView")
class ShareResourceHomeCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    owner: LifecycleOwner
) : ConstraintLayout(context, attrs) {

    /**
     * Public, and also read by the item decoration below, which uses its itemCount to find the
     * last position.
     */
    val adapter = ShareResourceCardAdapter()

    /**
     * The provider is only called on first access, which is the observe call at the end of init,
     * with the VIDEO type and 8 as arguments.
     */
    private val liveData: LiveData<List<ShareResourceDataItem>> by lazy {
        ShareResourceLiveDataProvider.getResourceLiveData(
            context,
            ShareResourceDataItem.ShareResourceType.VIDEO.type,
            8
        )
    }
    private var observer: Observer<List<ShareResourceDataItem>>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.share_resource_home_card_layout, this, true)
        // With no item animator, rows are redrawn in place when the adapter updates.
        findViewById<RecyclerView>(R.id.recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Because of the 0f factor, edgeMargin is 0 px on every density. itemMargin at density 3.0
        // is 26.19, which rounds to 26 px.
        val edgeMargin = (context.resources.displayMetrics.density * 0f).roundToInt()
        val itemMargin = (context.resources.displayMetrics.density * 8.73f).roundToInt()
        findViewById<RecyclerView>(R.id.recycler)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                // Example with 4 items and itemMargin 26: item 0 gets left 0 and right 13, the
                // middle items get 13 on each side, and the last gets left 13 and right 0.
                // Adjacent items are therefore 26 px apart. A single item gets edgeMargin on both
                // sides.
                outRect.set(
                    if (itemPosition == 0) edgeMargin else itemMargin / 2,
                    0,
                    if (itemPosition == adapter.itemCount - 1) edgeMargin else itemMargin / 2,
                    0
                )
            }
        })
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemClick { item ->
            when {
                // The match uses the item's equals. Returning early means the two statistics
                // events below are not reported for this entry.
                item == ShareResourceAdapterItems.moreItem() -> {
                    context.startActivity(
                        ShareResourceFeedCategoriesActivity.createIntent(
                            context,
                            ShareResourceDataItem.ShareResourceType.VIDEO
                        )
                    )
                    return@setOnItemClick
                }

                // The player opens only when youtubeInfo is non-null and a top activity exists.
                // Otherwise nothing opens, but the events below are still reported.
                item.from == 3 -> {
                    item.youtubeInfo?.let {
                        ActivityLifecycleManager.getTopActivity()?.let { activity ->
                            YoutubeVideoActivity.start4(
                                activity,
                                it.origin_res_id,
                                it,
                                2
                            )
                        }
                    }
                }

                else -> {
                    // The dialog is read through WeakReferenceDelegate and its declared type is
                    // nullable, so every use below is a safe call.
                    val weakDialog: Dialog? by WeakReferenceDelegate {
                        LoadingDialog.build(
                            context,
                            context.getString(R.string.video_decode_loading_so)
                        )
                    }
                    // The dialog cannot be cancelled, so it stays up until onSoLoaded dismisses
                    // it.
                    weakDialog?.setCancelable(false)
                    weakDialog?.show()
                    // The detail screen starts only from onSoLoaded, after the dialog is
                    // dismissed. The listener overrides no other callback.
                    DynamicSoManager.getInstance(context)
                        .loadSo("javaClass",
                            object : DynamicSoLoadListener {
                                override fun onSoLoaded() {
                                    weakDialog?.dismiss()
                                    val traceInfo =
                                        ShareResourceEventTrace.buildTraceInfo(item)
                                    context.startActivity(
                                        ShareResourceDetailVideoActivity.buildIntent(
                                            context,
                                            traceInfo,
                                            item,
                                            2
                                        )
                                    )
                                }
                            })
                }
            }
            // Reached by both the YouTube branch and the detail branch. In the detail branch these
            // events are sent right after loadSo is called, so they may be sent before onSoLoaded
            // runs.
            StatisticsLogger.reportEvent("share_resource_detail_action", item.resourceInfo.id.toString())
            StatisticsLogger.reportEvent(
                "share_resource_home_card_jump_detail",
                item.resourceInfo.id.toString()
            )
        }

        // The single Observer instance is kept in the field, so the same object is the one passed
        // to observe below.
        if (observer == null) {
            observer = Observer { t ->
                if (t == null) return@Observer

                // Append the entry that opens the full category list
                (t as? ArrayList<ShareResourceDataItem>)?.add(ShareResourceAdapterItems.moreItem())

                // If the emitted list is not an ArrayList, the more entry is not added and the
                // list reaches the adapter unchanged. If it is one, the add changes that list
                // object in place.
                updateData(t!!)
            }
        }

        observer?.let {
            // Uses the owner passed to the constructor, so LiveData delivers updates only while
            // that owner is active and drops the observer when it is destroyed.
            liveData.observe(owner, observer!!)
        }
    }

    /**
     * Public, so callers can push a list straight to the adapter without going through the
     * LiveData path.
     */
    fun updateData(newData: List<ShareResourceDataItem>) {
        adapter.updateData(newData)
    }
}
