// Host side: JNI entry points of libtwitchsdk for Library. The chat flavour's work is done by
// the Java stand-in tv.twitch.chat.SocketChatAPI, so its initialize and shutdown have nothing
// native to set up and succeed. The broadcasting flavour (no caller) has no stand-in.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.twitch.CoreErrorCode;
import tv.twitch.ErrorCode;
import tv.twitch.Library;

@Implements(Library.class)
public class ShadowLibrary {
    @Implementation
    protected static ErrorCode ChatLibrary_Initialize() {
        return CoreErrorCode.TTV_EC_SUCCESS;
    }

    @Implementation
    protected static ErrorCode ChatLibrary_Shutdown() {
        return CoreErrorCode.TTV_EC_SUCCESS;
    }
}
