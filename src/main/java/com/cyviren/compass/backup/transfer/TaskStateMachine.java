package com.cyviren.compass.backup.transfer;

/**
 * Holds a backup task's current state and forwards start and pause requests to it.
 */
public class TaskStateMachine {
    private volatile TaskState currentState;

    public TaskStateMachine(TaskState initialState) {
        currentState = initialState;
    }

    public TaskState getCurrentState() {
        return currentState;
    }

    /** A null state is ignored. */
    public void transitionTo(TaskState state) {
        if (state != null) {
            currentState = state;
        }
    }

    public void start() {
        currentState.start();
    }

    public void pause() {
        currentState.pause();
    }

    @Override
    public String toString() {
        return "TaskStateMachine[" + currentState + "]";
    }
}
