package com.cyviren.compass.shareresource.ui

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel

/**
 * Parses the YouTube video [videoId] (an id or a link) for the net search dialog: the dialog's
 * result turns to loading, then to the parsed streams or the parse-failed state. The returned
 * LiveData carries the dialog's save choice (to the cloud, to the device).
 */
fun NetSearchViewModel.parse(context: Context, videoId: String): LiveData<Pair<Boolean, Boolean>> {
    results.postValue(ResultUiState(1))
    FetchVideoInfoWork(videoId, StartParseCallback(this, context)).start()
    return buttonStates
}

/** The state that the net search dialog shows. */
fun NetSearchViewModel.parseStateData(): MutableLiveData<ResultUiState> = results
