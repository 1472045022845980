/*
 * Asks the IShareResource service for recommended site videos on one page of pageSize items. Each
 * emission's data is then republished as a JSON string through the use case's own liveData. The
 * source is watched with observeForever, so delivery does not depend on any lifecycle owner. If no
 * service or LiveData is available, the returned liveData simply never receives a value.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.LiveDataUtils
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

@Tag("SearchRecommendSiteVideosUseCase")
class SearchRecommendSiteVideosUseCase(
    var searchText: String,
    val page: Int,
    val pageSize: Int,
) : UseCase<LiveData<String>, () -> LiveData<String>> {


    private val liveData = MutableLiveData<String>()

    @Suppress("UNCHECKED_CAST")
    override val action: () -> LiveData<String> = {
        val context = BaseApplication.getInstance()
        val liveDataRemoteConfig = (ComponentHolder.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?)?.searchRecommendSiteVideos(
            searchText, pageSize, page, LoginUtils.getBduss(AccountManager, context)
        )
        if (liveDataRemoteConfig != null) {
            // postValue allows emission from any thread, and Gson serializes null data as the text
            // "null".
            LiveDataUtils.observeForever(liveDataRemoteConfig) {
                liveData.postValue(Gson().toJson(it.data))
            }
        }
        liveData
    }

    /**
     * Reads the whole stream as UTF-8 and joins lines with a newline, so a trailing newline is
     * dropped. Any read failure becomes a RuntimeException, and use closes the stream either way.
     */
    private fun readTextFromInputStream(inputStream: InputStream): String {
        return inputStream.use {
            try {
                val bufferedReader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
                bufferedReader.readLines().joinToString("\n")
            } catch (e: Exception) {
                throw RuntimeException("Can't parse HTML file.")
            }
        }
    }


}
