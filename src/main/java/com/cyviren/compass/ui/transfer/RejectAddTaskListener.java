/*
 * Returns false for every add-task callback, whatever the call's context.
 */
package com.cyviren.compass.ui.transfer;

import com.cyviren.compass.transfer.base.Processor;

public class RejectAddTaskListener implements Processor.OnAddTaskListener {

    @Override
    public boolean onAddTask() {
        return false;
    }
}
