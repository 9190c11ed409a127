// Host side: JNI entry points of the UI engine library for CYIEditText (see NativeEngine): the
// engine's text field is plain text with Done, up to 256 characters.
package host.natives;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;

import tv.milevex.youiengine.CYIEditText;

/**
 * Text changes store NativeEngine.text, whose length nativeSynchronizeKeyboard reports as the
 * cursor position; the other callbacks record a line, return fixed values, or both.
 */
@Implements(CYIEditText.class)
public class ShadowCYIEditText extends ShadowTextView {
    @Implementation
    protected void nativeOnTextChanged(String text, int pos) {
        NativeEngine.text = text;
        NativeEngine.record("textChanged " + text + " at " + pos);
    }

    @Implementation protected void nativeOnSelectionChanged(int pos) { NativeEngine.record("selectionChanged " + pos); }
    @Implementation protected int nativeGetInputType() { return 0; }
    @Implementation protected int nativeGetActionType() { return 0; }
    @Implementation protected boolean nativeBackKeyPressedPreIME() { NativeEngine.record("backPreIme"); return false; }

    @Implementation
    protected int nativeSynchronizeKeyboard(int[] maxLength, int[] cursorPosition) {
        maxLength[0] = 256;
        cursorPosition[0] = NativeEngine.text.length();
        return 0;
    }

    @Implementation
    protected void nativeOnKeyEvent(int key, int unicode, int type, boolean shift, boolean alt, boolean ctrl, boolean meta) {
        NativeEngine.record("textKey " + key + (type == 0 ? " down" : " up"));
    }
}
