package com.cyviren.compass.transfer.base;

/**
 * Subclasses do their work in process() and report through the listeners set here. A listener that
 * was never set is null. The download processors of the personal page read the same listeners as
 * processListener and addTaskListener.
 */
public abstract class Processor {

    protected OnProcessListener onProcessListener;

    protected OnProcessListener processListener;

    protected OnAddTaskListener onAddTaskListener;

    protected OnAddTaskListener addTaskListener;

    public void setOnProcessListener(OnProcessListener listener) {
        this.onProcessListener = listener;
        this.processListener = listener;
    }

    public void setOnAddTaskListener(OnAddTaskListener listener) {
        this.onAddTaskListener = listener;
        this.addTaskListener = listener;
    }

    public abstract void process();

    public interface OnAddTaskListener {
        /**
         * 是否允许添加任务
         */
        boolean onAddTask();
    }
}
