package com.torsavio.united.international.dynamicso

import androidx.annotation.Keep

/*
接入说明：
0. 必须是public修饰
1. 仅支持类级别注解
* */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Keep
annotation class DynamicLoad
