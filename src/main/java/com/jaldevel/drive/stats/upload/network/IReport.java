package com.jaldevel.drive.stats.upload.network;

/**
 * 数据上报.
 */
public interface IReport {

}
