/*
 * Queues one offline download task for each resource under the given path. Once every task has
 * reported a code, it publishes how many returned 0 and lists the other codes. Codes are stored by
 * resource index in an array where every slot starts at -1.
 */
package com.cyviren.compass.network.search.domain.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.network.search.sniffer.SnifferUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 返回 Pair(结果码为0的数量, List<其余结果码>)
 */
internal class SaveUseCase(
    activity: BaseActivity, resources: List<ResourceItem>,
    path: String, originUrl: String
) : UseCase<LiveData<Pair<Int, ArrayList<Int>>>, () -> LiveData<Pair<Int, ArrayList<Int>>>> {

    /**
     * Counts the zeros and keeps every other code in its original order, so [0, 3, 0, -2] becomes
     * (2, [3, -2]).
     */
    private fun IntArray.partitionZeros(): Pair<Int, ArrayList<Int>> {
        val err = ArrayList<Int>()
        var zero = 0
        forEach {
            if (it == 0) zero++ else err.add(it)
        }
        return Pair(zero, err)
    }

    override val action = {
        val taskList = resources
        val result = IntArray(taskList.size) {
            -1
        }
        val resultLiveData = MutableLiveData<Pair<Int, ArrayList<Int>>>()

        taskList.forEachIndexed { index, resourceItem ->
            DriveContext.addOfflineDownloadTask(
                activity,
                resourceItem.url,
                path,
                resourceItem.nameWithExt(),
                "telravo_search",
                SnifferUtils.getResourceType(resourceItem),
                originUrl,
            )?.observeValue {
                // A null code is stored as -2, so it counts neither as pending nor as success.
                result[index] = it ?: -2
                // -1 表示该任务尚未返回结果
                if (result.none { code -> code == -1 }) {
                    // The pair is published only when no slot is still -1. With an empty resource
                    // list, or a task that returns no LiveData, it is never published. setValue
                    // must be called on the main thread.
                    resultLiveData.value = result.partitionZeros()
                }
            }
        }

        resultLiveData
    }

}
