package com.torsavio.united.threadscheduler;

import com.torsavio.united.threadscheduler.request.TypedRequest;

/**
 * 对外暴露的任务调度器接口定义。
 */
public interface ITaskScheduler {

    /**
     * 查询该名称的任务
     *
     * @param taskName 任务名称
     * @return 任一任务管理器或任务过滤器命中时返回 true
     */
    boolean hasTask(String taskName);

    /**
     * 将任务加入任务池队列中
     *
     * @param request 任务请求
     * @return 任务Id
     */
    String enqueue(TypedRequest request);

}
