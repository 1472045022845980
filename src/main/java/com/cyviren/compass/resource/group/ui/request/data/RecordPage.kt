package com.cyviren.compass.resource.group.ui.request.data

import com.jaldevel.drive.resource.group.base.domain.job.server.response.BaseSearchResourceRecordData
import java.util.LinkedList

/**
 * 表示搜索记录的一页。
 * @property records 当前页面中的记录列表。
 */
class RecordPage(
    /**
     * 当前页面中的记录列表。
     */
    var records: LinkedList<BaseSearchResourceRecordData>,
    /**
     * 指示是否有更多记录需要加载。
     *
     * - `true`：至少还有一页或更多记录可以加载。
     * - `false`：这是最后一页。
     */
    var hasMore: Boolean
)
