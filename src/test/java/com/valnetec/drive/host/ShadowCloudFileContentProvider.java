package com.valnetec.drive.host;

import android.os.Handler;
import android.os.Looper;

import com.jaldevel.drive.db.cloudfile.CloudFileContentProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a device the cloud-file provider is made on the main thread as the app starts. Under the test
 * host a thread that an earlier test left behind may query first and so make it on its own thread,
 * where the provider's handler would loop that thread forever while it holds the registry of
 * providers (the next app's start then waits for ever). There the handler gets the thread's looper
 * without the loop; that provider is replaced by the one the start makes on the main thread.
 */
@Implements(CloudFileContentProvider.class)
public class ShadowCloudFileContentProvider {

    @RealObject
    private CloudFileContentProvider real;

    @Implementation
    protected Handler createHandler() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return Shadow.directlyOn(real, CloudFileContentProvider.class, "createHandler");
        }
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Handler> refreshHandler = (Class<? extends Handler>) ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "com.jaldevel.drive.db.cloudfile.CloudFileContentProvider$RefreshHandler");
        return ReflectionHelpers.callConstructor(refreshHandler,
                ReflectionHelpers.ClassParameter.from(CloudFileContentProvider.class, real));
    }
}
