/*
 * Process-wide singleton that paces cloud-file task launches with an 8000 ms timer fed by
 * dispatcher messages. Its handler reacts to messages 102 and 104 whose second argument is 110. It
 * raises a pending count, capped at 2, for those that carry a non-empty remote_url, and starts the
 * timer on the first such message. Each tick launches CloudFileTaskLauncher once if anything is
 * pending and lowers the count. Once both counts are zero the timer stops and the started flag
 * resets, so the next qualifying message starts it again.
 */
package com.cyviren.compass.transfer.task;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.utils.BaseHandler;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.transfer.transmitter.timer.TimerCallback;
import com.cyviren.compass.transfer.transmitter.timer.TimerHelper;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskCounter extends TimerCallback {

    private static volatile TaskCounter instance;

    /**
     * Keeps the timer from being started twice; reset in onTick when the timer stops.
     */
    private boolean started = false;
    private TimerHelper timer;
    private AtomicInteger activeCount = new AtomicInteger(0);
    private AtomicInteger pendingCount = new AtomicInteger(0);

    private TaskCounter() {
        new LinkedHashMap<>();
        timer = new TimerHelper(8000L, true, this);

        TaskMessageHandler taskHandler = new TaskMessageHandler(this);
        MessageDispatcher.ActionTracker.registerHandler(taskHandler);
    }

    private static class TaskMessageHandler extends BaseHandler<TaskCounter> {

        TaskMessageHandler(TaskCounter host) {
            super(host);
        }

        /**
         * Only 102 and 104 are acted on; the other accepted types reach the switch and fall
         * through with no effect.
         */
        @Override
        public void handleMessage(TaskCounter host, @NonNull Message msg) {
            switch (msg.what) {
                case 102:
                case 104:
                    // 用于计算任务数量
                    if (msg.arg2 == 110 && host.timer != null) {
                        host.countAddedTask(msg);
                        if (!host.started) {
                            host.timer.start();
                            host.started = true;
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean acceptsMessageType(int messageType) {
            return messageType == 102
                    || messageType == 103
                    || messageType == 100
                    || messageType == 101
                    || messageType == 104;
        }
    }


    private void countAddedTask(@NonNull Message addTaskMsg) {
        Bundle data = addTaskMsg.getData();
        if (data == null) {
            return;
        }
        String remoteUrl = data.getString("remote_url");
        if (TextUtils.isEmpty(remoteUrl)) {
            return;
        }
        // At most 2 pending launches are counted; messages arriving while 2 are pending leave the
        // count unchanged.
        if (pendingCount.get() < 2) {
            int count = pendingCount.incrementAndGet();
            String message = "cloud file add task increased to :" + count;
        }
    }

    /**
     * Each call releases at most one pending task: from 2 pending, two ticks leave 1 and then 0.
     */
    private void releasePendingTask() {
        if (pendingCount.get() > 0) {
            CloudFileTaskLauncher.startDiffNoFrequencyCtrl(BaseApplication.getInstance2(), null);
            String message = "cloud file wait run task:" + pendingCount.decrementAndGet();
        }
    }


    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static TaskCounter getInstance() {
        if (instance == null) {
            synchronized (TaskCounter.class) {
                if (instance == null) {
                    instance = new TaskCounter();
                }
            }
        }
        return instance;
    }

    @Override
    public void onTick() {
        //timer更新的时候有pending任务运行一个
        releasePendingTask();
        if (activeCount.get() > 0 || pendingCount.get() > 0) {
            return;
        }
        // Reached only when nothing is pending after the release above; for example, the tick that
        // lowers the count from 1 to 0 also stops the timer.
        timer.stop();
        started = false;
        activeCount.set(0);
        pendingCount.set(0);
    }
}
