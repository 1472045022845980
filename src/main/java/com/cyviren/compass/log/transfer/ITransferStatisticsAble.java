package com.cyviren.compass.log.transfer;

/**
 * 该接口仅供标识用
 */
public interface ITransferStatisticsAble {

}
