package com.cyviren.compass.stats.upload;

/**
 * 统计数据生成
 */
public interface IStatsGenerator {

}
