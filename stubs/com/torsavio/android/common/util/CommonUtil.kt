// Stand-in for the renamed copy of Baidu's common util (never published): the same device id and
// CUID as com.baidu.android.common.util.
package com.torsavio.android.common.util

typealias DeviceId = com.baidu.android.common.util.DeviceId

typealias CommonParam = com.baidu.android.common.util.CommonParam
