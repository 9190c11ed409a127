// Stand-in for Crashlytics (not served by any registry): the crash-reporting kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
