package com.cyviren.compass.stats.upload.network;

/**
 * 数据上报.
 */
public interface IReport {

}
