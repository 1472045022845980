/*
 * Asks the IShareResource service for recommended site videos matching searchText at the given
 * page and pageSize. The response is observed without a lifecycle owner, and its data is
 * serialized to a JSON string with Gson. That string is posted to a LiveData which action returns
 * right away, so the value arrives later. If no service is found, no request is made and the
 * LiveData never gets a value.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.craft.UseCase
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observeWithoutOwner
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.AccountParams
import com.cyviren.compass.shareresource.domain.IShareResource

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

@Tag("SearchRecommendSiteVideosUseCase")
class SearchRecommendSiteVideosUseCase(
    var searchText: String,
    val page: Int,
    val pageSize: Int,
) : UseCase<LiveData<String>, () -> LiveData<String>> {
    
    /**
     * The same instance is returned from every call to action, so repeated calls post into one
     * stream.
     */
    private val liveData = MutableLiveData<String>()
    
    override val action: () -> LiveData<String> = {
        val context = BaseShellApplication.getInstance()

        val resource = ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IShareResource::class.java.name) as IShareResource?
        resource?.searchRecommendSiteVideos(
            content = searchText,
            limit = pageSize,
            page = page,
            commonParameters = AccountParams.buildCommonParameters(Account, context)
        )?.observeWithoutOwner {
            // If the response or its data is null, Gson serializes it to the string "null".
            val htmlContent = Gson().toJson(it?.data)
            // postValue can be called from any thread. If several posts happen before the main
            // thread runs, only the last value is delivered.
            liveData.postValue(htmlContent)
        }
        
        liveData
    }
    
    /**
     * Reads text from a input stream.
     */
    private fun InputStream.readTextFromInputStream(): String {
        return use {
            try {
                val bufReader = BufferedReader(InputStreamReader(it, "utf-8"))
                
                return@use bufReader.readLines().joinToString("\n")
            } catch (e: Exception) {
                throw RuntimeException("Can't parse HTML file.")
            }
        }
    }
    
}
