// Stand-in for Crashlytics NDK (not served by any registry): the native crash kit.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
