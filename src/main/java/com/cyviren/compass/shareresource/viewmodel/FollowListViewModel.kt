/*
 * Tracks which follow list a screen shows and derives its page title from that choice. Callers set
 * listType, and pageTitle turns each emitted type into the matching string resource, or an empty
 * string for any other type. The enabled and message fields are plain mutable state that this
 * class never writes.
 */
package com.cyviren.compass.shareresource.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.os.livedata.map
import com.cyviren.compass.shareresource.model.FollowListType

class FollowListViewModel : ViewModel() {

    private val appContext = BaseShellApplication.getContext()

    // 列表类型，例如关注列表、推荐关注列表
    val listType = MutableLiveData<FollowListType>()

    val enabled = MutableLiveData<Boolean>()

    val message = MutableLiveData<String>()

    // 判断当前列表是否为关注列表
    private val isFollowingType: Boolean
        get() = listType.value == FollowListType.Following.followingInstance

    // 判断当前列表是否为推荐关注列表
    private val isFollowRecType: Boolean
        get() = listType.value == FollowListType.FollowRec.followRecInstance

    /**
     * The title is recomputed on each listType emission. The branch is chosen through isFollowing
     * and isFollowRec, which read listType.value rather than the mapped argument.
     */
    val pageTitle: LiveData<String> = listType.map {
        when {
            isFollowing -> appContext.getString(R.string.share_follow_tab_tip)
            isFollowRec -> appContext.getString(R.string.share_follow_rec_tab_tip)
            else -> ""
        }
    }


    val isFollowRec: Boolean
        get() = isFollowRecType

    val isFollowing: Boolean
        get() = isFollowingType

}
