package com.cyviren.compass.versionupdate;

import android.os.Looper;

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

    /**
     * Whether the user should be told about a new version (the avatar's notice dot).
     */
    @NotNull
    public static final UpdateNoticeLiveData updateNoticeLiveData = UpdateNoticeLiveData.getInstance();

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

    /**
     * Singleton live data of the update notice: true while a new version should be pointed out.
     */
    public static final class UpdateNoticeLiveData extends MutableLiveData<Boolean> {

        private static final UpdateNoticeLiveData INSTANCE = new UpdateNoticeLiveData();

        private UpdateNoticeLiveData() {
            super(false);
        }

        @NotNull
        public static UpdateNoticeLiveData getInstance() {
            return INSTANCE;
        }

        @NotNull
        public static UpdateNoticeLiveData get() {
            return INSTANCE;
        }

        /** Callable from any thread; off the main thread the value is posted. */
        public static void setHasNotice(boolean hasNotice) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                INSTANCE.setValue(hasNotice);
            } else {
                INSTANCE.postValue(hasNotice);
            }
        }

        @NotNull
        public LiveData<Boolean> getUpgradeAvailable() {
            return this;
        }

        public void setUpgradeAvailable(boolean state) {
            setHasNotice(state);
        }
    }
}
