// Stand-in for Microsoft's com.microsoft.appcenter.crashes.Crashes (App Center crash reporting, an
// outside service; not served on Maven Central): only named as a service for AppCenter.start.
package com.microsoft.appcenter.crashes;

public class Crashes {
}
