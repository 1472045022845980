package com.cyviren.compass.versionupdate;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.jetbrains.annotations.NotNull;

/**
 * Holds whether there is an update and allows other classes to listen to changes.
 * Singleton
 */
public final class UpgradeStateHolder {

    @NotNull
    public static final UpgradeStateHolder upgradeAvailable = new UpgradeStateHolder();

    @NotNull
    private static final MutableLiveData<Boolean> upgradeAvailableState = new MutableLiveData<>(false);

    private static boolean enabled = true;

    private UpgradeStateHolder() {
    }

    @MainThread
    @NotNull
    public LiveData<Boolean> getUpgradeAvailable() {
        return upgradeAvailableState;
    }

    @MainThread
    public void setUpgradeAvailable(boolean state) {
        // While disabled, every set stores false.
        upgradeAvailableState.setValue(state && enabled);
    }

    /**
     * Affects only later setUpgradeAvailable calls. The value already held stays until the next
     * set.
     */
    public void setEnabled(boolean enabled) {
        UpgradeStateHolder.enabled = enabled;
    }
}
