// Host side: JNI entry points of the UI engine library for CYIWebViewController.
package host.natives;

import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.milevex.youiengine.platform.CYIWebViewController;

/**
 * Each callback appends one record line tagged with the controller pointer; the view is logged by
 * its simple class name.
 */
@Implements(CYIWebViewController.class)
public class ShadowCYIWebViewController {
    @Implementation protected void nativeNotifyViewAvailable(long pointer, View view) { NativeEngine.record("webController " + pointer + " view " + view.getClass().getSimpleName()); }
    @Implementation protected void nativeNotifyLoadingStarted(long pointer, String url) { NativeEngine.record("webController " + pointer + " started " + url); }
    @Implementation protected void nativeNotifyLoadingFinished(long pointer) { NativeEngine.record("webController " + pointer + " finished"); }
    @Implementation protected void nativeNotifyLoadingCancelled(long pointer) { NativeEngine.record("webController " + pointer + " cancelled"); }
    @Implementation protected void nativeNotifyLoadingErrorOccurred(long pointer, String error) { NativeEngine.record("webController " + pointer + " error " + error); }
    @Implementation protected void nativeNotifyAuthRequired(long pointer, String host, String realm) { NativeEngine.record("webController " + pointer + " authRequired " + host + " " + realm); }
}
