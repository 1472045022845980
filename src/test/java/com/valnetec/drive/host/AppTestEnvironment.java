package com.valnetec.drive.host;

import javax.inject.Inject;
import javax.inject.Named;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric's environment as the device starts an app: the content providers of the manifest are
 * created on the main thread before the application's onCreate, not on the thread of their first
 * query (the cloud-file provider builds its refresh handler on the looper of the creating thread).
 * META-INF/services names the spec, so every test runs in it.
 */
public class AppTestEnvironment extends AndroidTestEnvironment {

    @Inject
    public AppTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    /** Hands the environment above to Robolectric's sandbox. */
    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {
        public Spec() {
            super(AppTestEnvironment.class);
        }
    }
}
