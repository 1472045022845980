package com.valnetec.drive.host;

import android.os.Bundle;
import java.util.List;
import javax.inject.Inject;
import javax.inject.Named;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowView;

/**
 * Robolectric's environment as the device starts an app: the content providers of the manifest are
 * created on the main thread before the application's onCreate, not on the thread of their first
 * query (the cloud-file provider builds its refresh handler on the looper of the creating thread);
 * and at the end the application is not terminated, as Application.onTerminate is never called on a
 * device (the app's onTerminate shuts down executors that exist only after a network change).
 * META-INF/services names the spec, so every test runs in it.
 */
public class AppTestEnvironment extends AndroidTestEnvironment {

    @Inject
    public AppTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    @Override
    public void tearDownApplication() {
        SignIn.INSTANCE.tearDown();
        if (RuntimeEnvironment.application != null) {
            ShadowInstrumentation.getInstrumentation().finish(1, new Bundle());
        }
        List<RuntimeException> viewErrors = ShadowView.getAndClear();
        if (!viewErrors.isEmpty()) {
            throw viewErrors.get(0);
        }
    }

    /** Hands the environment above to Robolectric's sandbox. */
    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {
        public Spec() {
            super(AppTestEnvironment.class);
        }
    }
}
