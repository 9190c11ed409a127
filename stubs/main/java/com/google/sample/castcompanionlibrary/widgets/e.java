// Stands in for the cast companion library's mini-controller listener (obfuscated name e): told
// when the user taps a mini controller.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;

public interface e {
    /** The user tapped the mini controller: open the app's screen for the cast media. */
    void onTargetActivityInvoked(Context context);
}
