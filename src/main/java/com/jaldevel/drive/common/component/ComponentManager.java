package com.jaldevel.drive.common.component;

import androidx.annotation.Nullable;

/**
 * Holds what the app registers at start for its modules to reach: the service and component
 * provider, and the account change handler.
 */
public class ComponentManager {

    public static final ComponentManager instance = new ComponentManager();

    @Nullable
    private volatile IBaseActivityCallback callback;

    @Nullable
    private volatile IAccountChangeHandler accountHandler;

    public static ComponentManager getInstance() {
        return instance;
    }

    public void register(@Nullable IBaseActivityCallback provider) {
        callback = provider;
    }

    @Nullable
    public IBaseActivityCallback getCallback() {
        return callback;
    }

    @Nullable
    public IBaseActivityCallback getActivityCallback() {
        return callback;
    }

    @Nullable
    public IBaseActivityCallback getBaseActivityCallback() {
        return callback;
    }

    public void setAccountHandler(@Nullable IAccountChangeHandler handler) {
        accountHandler = handler;
    }

    @Nullable
    public IAccountChangeHandler getAccountHandler() {
        return accountHandler;
    }
}
