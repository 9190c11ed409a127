// Host side: JNI entry points of the UI engine library for CYIWebViewBridge; the engine shows
// the web view it starts.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.milevex.youiengine.platform.CYIWebViewBridge;

@Implements(CYIWebViewBridge.class)
public class ShadowCYIWebViewBridge {
    @Implementation protected void nativeSetup() { NativeEngine.record("webView setup"); }
    @Implementation protected boolean nativeIsWebViewVisible() { return true; }
    @Implementation protected void nativeSetLastRequestUrl(String url) { NativeEngine.record("webView lastRequestUrl " + url); }
    @Implementation protected void nativeAuthenticationRequired(String host, String realm) { NativeEngine.record("webView authRequired " + host + " " + realm); }
    @Implementation protected void nativePostWebViewMessageEvent(int event) { NativeEngine.record("webView event " + event); }
}
