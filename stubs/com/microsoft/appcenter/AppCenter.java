// Stand-in for Microsoft's com.microsoft.appcenter.AppCenter (App Center SDK, crash reporting, an
// outside service; not served on Maven Central): start only records which services were started.
package com.microsoft.appcenter;

import android.app.Application;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AppCenter {

    private static final Set<Class<?>> startedServices = new LinkedHashSet<>();

    private AppCenter() {
    }

    public static synchronized void start(Application application, String appSecret, Class<?>... services) {
        Collections.addAll(startedServices, services);
    }
}
