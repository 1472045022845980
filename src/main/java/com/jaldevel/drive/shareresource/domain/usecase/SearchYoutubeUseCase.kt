/*
 * Runs a paged YouTube search through the injected work object. Each returned item is converted
 * with YoutubeResourceConverter, and the resulting list is posted to this instance's LiveData.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.youtube.utils.YoutubeResourceConverter
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.webplayer.parser.work.YoutubeCrackSearchWork

@Tag("SearchYoutubeUseCase")
class SearchYoutubeUseCase(
        val youtubeSearchWork: YoutubeCrackSearchWork,
        val page: Int,
        val pageSize: Int,
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {
    /**
     * Owned by the instance, so repeated calls to action post into the same LiveData. It is
     * returned at once, and the list arrives whenever fetch invokes its callback.
     */
    private val liveData = MutableLiveData<List<ShareResourceDataItem>>()

    override val action: () -> LiveData<List<ShareResourceDataItem>> = {
        youtubeSearchWork.fetch(page, pageSize) { _, _, data, _ ->
            liveData.postValue(data.map { YoutubeResourceConverter.convert(it) })
        }
        liveData
    }
}
