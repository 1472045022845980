/*
 * A vertical block with two horizontal lists, related people and related tags, plus a heading text
 * that is shown only while either list is visible. Each update method hides its list on null or
 * empty input. With data, it creates its adapter and horizontal layout manager the first time,
 * then pushes the items and click callback into that adapter and shows the list. After every
 * change the heading is recomputed from the current visibility of both lists, so the two update
 * methods can be called in any order.
 */
package com.torsavio.united.widget.preview.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.torsavio.united.widget.imageloader.IImageLoader

class BottomMenuRelatedRecyclerView: LinearLayout {
    private val rvRelationContent: TextView
    val rvRelationPersonList: RecyclerView
    val rvRelationTagList: RecyclerView

    private var bottomMenuRelatedPersonAdapter: PersonAdapter? = null
    private var bottomMenuRelatedTagAdapter: RelatedTagAdapter? = null

    constructor(context: Context) : this(context!!, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context!!, attrs) {
        val mRootView = LayoutInflater.from(context).inflate(R.layout.widget_view_bottom_menu_related_list, this)
        // Set after inflating so that the inflated children are stacked top to bottom.
        orientation = LinearLayout.VERTICAL
        rvRelationContent = mRootView.findViewById(R.id.tv_relation_content)
        rvRelationPersonList = mRootView.findViewById(R.id.rv_related_person_list)
        rvRelationTagList = mRootView.findViewById(R.id.rv_related_tag_list)
    }

    /**
     * Callers pass in the current visibility of both lists: person GONE with tag VISIBLE shows the
     * heading, while both GONE hides it.
     */
    private fun checkTvRelationContentIsShown(
        rvRelationPersonListVisible: Int?, rvRelationTagListVisible: Int?
    ) {
        if (rvRelationPersonListVisible == VISIBLE || rvRelationTagListVisible == VISIBLE) {
            ViewUtils.visible(rvRelationContent)
        } else {
            ViewUtils.gone(rvRelationContent)
        }
    }

    fun updateRelatedPeople(
        imageLoader: IImageLoader, relatedPeople: List<MaterialPreviewRelatedPerson>?,
        personDetailClick: ((Int) -> Unit)? = null
    ) {
        if (relatedPeople == null || relatedPeople.isEmpty()) {
            ViewUtils.gone(rvRelationPersonList)
            checkTvRelationContentIsShown(rvRelationPersonList.visibility, rvRelationTagList.visibility)
            return
        }

        // The adapter is built once, with the first imageLoader. Later calls reuse it and replace
        // only the items and the listener, so a different imageLoader passed later has no effect.
        if (bottomMenuRelatedPersonAdapter == null) {
            bottomMenuRelatedPersonAdapter = PersonAdapter(imageLoader)
            rvRelationPersonList.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            rvRelationPersonList.adapter = bottomMenuRelatedPersonAdapter
        }
        // The ?. is needed only because the field is a nullable var; at this point it is always
        // non-null.
        bottomMenuRelatedPersonAdapter?.items = relatedPeople
        bottomMenuRelatedPersonAdapter?.onItemClickListener = personDetailClick
        ViewUtils.visible(rvRelationPersonList)
        checkTvRelationContentIsShown(rvRelationPersonList.visibility, rvRelationTagList.visibility)
    }

    fun updateRelatedTags(
        imageLoader: IImageLoader, relatedTags: List<MaterialPreviewRelatedTag>?,
        tagDetailClick: ((Int) -> Unit)? = null
    ) {
        if (relatedTags == null || relatedTags.isEmpty()) {
            ViewUtils.gone(rvRelationTagList)
            checkTvRelationContentIsShown(rvRelationPersonList.visibility, rvRelationTagList.visibility)
            return
        }
        // Same one-time setup as the person list, triggered while the tag adapter is still null.
        if (bottomMenuRelatedTagAdapter == null) {
            bottomMenuRelatedTagAdapter = RelatedTagAdapter(imageLoader)
            rvRelationTagList.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            rvRelationTagList.adapter = bottomMenuRelatedTagAdapter
        }
        bottomMenuRelatedTagAdapter?.items = relatedTags
        bottomMenuRelatedTagAdapter?.onItemClickListener = tagDetailClick
        ViewUtils.visible(rvRelationTagList)
        checkTvRelationContentIsShown(rvRelationPersonList.visibility, rvRelationTagList.visibility)
    }
}
