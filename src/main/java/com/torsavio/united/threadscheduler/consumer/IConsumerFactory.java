/*
 * Creates consumers bound to a manager and a task owner provider.
 */
package com.torsavio.united.threadscheduler.consumer;

public interface IConsumerFactory {

    IConsumer createConsumer(IConsumerManager holder, ITaskOwnerProvider provider);
}
