/*
 * Lists the three stages of an ad load, each with a fixed integer value.
 */
package com.torsavio.united.international.ads.adsource

enum class AdLoadState(val value:Int){
    // 广告加载中
    PENDING(1),
    // 广告加载成功
    SUCCESS(2),
    // 广告加载失败
    FAILED(3)
}
