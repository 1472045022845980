package com.torsavio.united.international.ads.init

/**
 * 广告单位包装器
 * 包含广告单位类型、ID、可选的比率和ecpm限制价格
 *
 * @property adUnit 广告单位类型
 * @property unitId 广告单位ID
 * @property ratio 比率
 * @property ecpmLimitPrice ecpm限制价格
 */
data class AdUnitWrapper(
    val adUnit: AdUnit,
    val unitId: String,
    val ratio: Int? = null,
    val ecpmLimitPrice: Double = 0.0
)
