/*
 * Defines how the manager drives a consumer: pausing with a maximum wait, waking through start,
 * destroying, and reading its type, name and status.
 */
package com.torsavio.united.threadscheduler.consumer;

public interface IConsumer {

    /**
     * 暂停
     * @param maxTime 最大暂停时间(millis)
     */
    void pause(long maxTime);

    void setType(int consumerType);

    long getPauseMillis();

    void destroy();

    String getName();

    int getStatus();

    int getType();

    /**
     * 启动（换醒）
     */
    void start();

    interface Status {
        int IDLE = 1;
        int WAITING = 2;
        int RUNNING = 3;
        int DESTROY = 4;
    }

}
