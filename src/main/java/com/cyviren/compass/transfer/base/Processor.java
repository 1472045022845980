package com.cyviren.compass.transfer.base;

/**
 * Subclasses do their work in process() and report through the listeners set here. A listener that
 * was never set is null.
 */
public abstract class Processor {

    protected OnProcessListener onProcessListener;

    protected OnAddTaskListener onAddTaskListener;

    public void setOnProcessListener(OnProcessListener listener) {
        this.onProcessListener = listener;
    }

    public void setOnAddTaskListener(OnAddTaskListener listener) {
        this.onAddTaskListener = listener;
    }

    public abstract void process();

    public interface OnAddTaskListener {
        /**
         * 是否允许添加任务
         */
        boolean onAddTask();
    }
}
