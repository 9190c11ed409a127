// Stands in for the cast companion library's mini controller view: only its listener
// (MiniController.OnMiniControllerChangedListener), told when the user taps a mini controller.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;

public class MiniController {
    public interface OnMiniControllerChangedListener {
        /** The user tapped the mini controller: open the app's screen for the cast media. */
        void onTargetActivityInvoked(Context context);
    }
}
