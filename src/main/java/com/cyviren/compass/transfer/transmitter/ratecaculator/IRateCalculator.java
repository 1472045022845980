package com.cyviren.compass.transfer.transmitter.ratecaculator;

/**
 * 传输速率统计接口
 */
public interface IRateCalculator {
    /**
     * 计算了速度后必须调用这个接口来记录
     */
    void commit();

    /**
     * Queries the rate for the given time; results from calculateRate or calculateSpeed are only
     * recorded after commit().
     */
    long getCurrentRate(long time);

    /**
     * @param hasSend
     *            已经上行或是下行了多少字节
     * @param useTime
     *            上次计算累积的时间
     * @return xxx B/S
     */
    long calculateRate(long hasSend, long useTime);

    void reset();

    /**
     * @param hasSend 已经上行或是下行了多少字节
     * @param useTime 上次计算累积的时间
     */
    long calculateSpeed(long hasSend, long useTime);
}
