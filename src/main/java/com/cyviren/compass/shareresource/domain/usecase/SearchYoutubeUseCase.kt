/*
 * Fetches one page of YouTube search results through a SearchWork and converts each raw JSON entry
 * into a ShareResourceDataItem with YoutubeConvertor. The action starts the fetch and returns this
 * use case's own LiveData at once; the converted list is posted when the callback fires.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.work.SearchWork
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.youtube.utils.YoutubeConvertor

@Tag("SearchYoutubeUseCase")
class SearchYoutubeUseCase(
    val youtubeSearchWork: SearchWork,
    val page: Int,
    val pageSize: Int
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {

    /**
     * Held per instance, so running action again on the same object posts into the same LiveData.
     */
    private val liveData = MutableLiveData<List<ShareResourceDataItem>>()

    /**
     * Only the list argument of the callback is used. An empty list posts an empty result, not
     * null.
     */
    override val action: () -> LiveData<List<ShareResourceDataItem>> = {

        youtubeSearchWork.fetch(page, pageSize) { _: Int,
                                                  _: Int,
                                                  list: List<JsonWrapper>,
                                                  _: Int? ->

            liveData.postValue(list.map { jsonWrapper -> YoutubeConvertor.instance.convertWebRawData2ResourceInfo(jsonWrapper) })
        }

        liveData
    }
}
