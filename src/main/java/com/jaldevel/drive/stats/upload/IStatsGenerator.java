package com.jaldevel.drive.stats.upload;

/**
 * 统计数据生成
 */
public interface IStatsGenerator {

}
