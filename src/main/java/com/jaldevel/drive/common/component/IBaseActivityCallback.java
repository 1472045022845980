package com.jaldevel.drive.common.component;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What the app hands to its modules: the service or component registered under an interface's
 * class name, or null when none is.
 */
public interface IBaseActivityCallback {

    @Nullable
    Object getService(@NonNull String name);

    @Nullable
    Object getComponent(@NonNull String name);
}
