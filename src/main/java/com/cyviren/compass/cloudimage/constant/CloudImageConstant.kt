package com.cyviren.compass.cloudimage.constant

/***
 * 不要增加新的常量, 放到对应的功能模块中
 */
interface CloudImageConstant {
}
