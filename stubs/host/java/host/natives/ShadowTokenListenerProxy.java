// Host side: JNI entry points of libtwitchapp for TokenListenerProxy (the native token listener).
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.twitch.android.apps.TokenListenerProxy;

@Implements(TokenListenerProxy.class)
public class ShadowTokenListenerProxy {
    @Implementation protected void OnTokenFetchComplete(String token) { NativeEngine.record("token " + token); }
    @Implementation protected void OnTokenFetchFailed(String message, String details) { NativeEngine.record("tokenFailed " + message + " " + details); }
}
