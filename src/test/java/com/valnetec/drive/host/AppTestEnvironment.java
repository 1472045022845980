package com.valnetec.drive.host;

import android.os.Bundle;
import java.util.List;
import javax.inject.Inject;
import javax.inject.Named;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import com.cyviren.compass.DynamicDocumentSoManager;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.shareresource.meta.applinks.MetaDeepLink;
import com.cyviren.compass.shareresource.prefetch.HomeSlideDataManager;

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

    /** The JVM's handler of uncaught exceptions before the app wraps it with its own (its crash records). */
    private Thread.UncaughtExceptionHandler handlerBeforeApp;

    @Override
    public void setUpApplicationState(String tmpDirName, Configuration config, AndroidManifest appManifest) {
        handlerBeforeApp = Thread.getDefaultUncaughtExceptionHandler();
        super.setUpApplicationState(tmpDirName, config, appManifest);
    }

    /**
     * As when the app's process ends: its crash handler ends with it, so that a crash of a thread
     * the test left behind is not recorded as a crash of the next test's app (which would then start
     * in its safe mode).
     */
    @Override
    public void tearDownApplication() {
        SignIn.INSTANCE.tearDown();
        Thread.setDefaultUncaughtExceptionHandler(handlerBeforeApp);
        // Likewise the account (a singleton that the sandbox keeps) forgets the login callback that this app's
        // start added: each test's app adds one, and all of them ran again at every later sign-in.
        if (RuntimeEnvironment.application instanceof JaldevelApplication) {
            List<?> callbacks = ReflectionHelpers.getField(Account.INSTANCE, "loginCallbacks");
            callbacks.clear();
            // The singletons that added theirs once per process start again with the next app, as in a new process
            // (else they never hear its sign-in: the home card's cached feed stayed, its pull waited for a deferred link).
            ReflectionHelpers.setStaticField(HomeSlideDataManager.class, "instance", null);
            // (The document library manager likewise, else it went on reading this app's files folder.)
            ReflectionHelpers.setStaticField(DynamicDocumentSoManager.class, "manager", null);
            ReflectionHelpers.setStaticField(MetaDeepLink.class, "application", null);
            ReflectionHelpers.setStaticField(MetaDeepLink.class, "fetched", false);
            ReflectionHelpers.setStaticField(MetaDeepLink.class, "routeReady", false);
            ReflectionHelpers.setStaticField(MetaDeepLink.class, "routeHandled", false);
            ReflectionHelpers.setStaticField(MetaDeepLink.class, "loginCount", 0);
            ReflectionHelpers.<List<?>>getStaticField(MetaDeepLink.class, "pendingCallbacks").clear();
        }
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
