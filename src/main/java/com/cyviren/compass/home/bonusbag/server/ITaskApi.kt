package com.cyviren.compass.home.bonusbag.server

/**
 * 任务相关接口
 */
interface ITaskApi
