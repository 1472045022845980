package com.jaldevel.drive.business.core.config.domain

import android.content.Context
import com.jaldevel.drive.business.core.config.domain.job.server.response.ConfigResponse

/**
 * 处理业务配置
 */
interface IConfigParser {
    /**
     * 解析配置
     *
     * @param key 配置名称
     * @param config 配置内容
     */
    fun parse(context: Context, key: String, config: ConfigResponse)
}
