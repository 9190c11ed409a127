/*
 * Bridges an Android text field to a native text editor. Text and selection changes are forwarded
 * to native code on the engine queue. When an input connection is created, the native side
 * supplies the input type, IME action, maximum length and cursor position. Editor actions and some
 * pre-IME keys become key events on the surface view or native key events, so focus can move out
 * of the field. mMaxCharacters bounds truncation and selection checks, and mPreviousSelectionEnd
 * suppresses duplicate selection notifications.
 */
package tv.milevex.youiengine;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class CYIEditText extends EditText implements IYIFocusHandler
{
    /**
     * Starts with no limit until onCreateInputConnection sets it from native code; onTextChanged
     * truncates only while it is above zero.
     */
    int mMaxCharacters = Integer.MAX_VALUE;
    /**
     * Last selection end reported to native code; it is written only inside runnables posted to
     * the engine queue.
     */
    int mPreviousSelectionEnd;
    /**
     * IME action chosen in onCreateInputConnection, held without the no-fullscreen flag, and
     * replayed by onKeyPreIme when Enter is pressed.
     */
    int mActionType = EditorInfo.IME_ACTION_DONE;

    View mSurfaceView;
    private static final String LOG_TAG = "CYIEditText";

    private boolean isOfInputType(int inputType)
    {
        // True only when every bit of inputType is set. For example, TYPE_CLASS_NUMBER (2) matches
        // a number field, but TYPE_CLASS_PHONE (3) also contains bit 2, so a phone field passes as
        // well.
        return ((this.getInputType() & inputType) == inputType);
    }

    public CYIEditText(CYIActivity activity, View surfaceView)
    {
        super(activity);
        mSurfaceView = surfaceView;
        setSingleLine(true);
    }

    /**
     * Treats a navigation key as leaving the field: the native back handler runs and the activity
     * is told the keyboard is hidden, and only then is the key sent to native code with its
     * Unicode value and modifier states.
     */
    private void sendFocusKeyEvent(int keyCode, KeyEvent event)
    {
        // Uses the event's own meta state, so shifted keys give their shifted character.
        int unicode = event.getUnicodeChar(event.getMetaState());
        boolean shift = event.isShiftPressed();
        boolean alt = event.isAltPressed();
        boolean ctrl = event.isCtrlPressed();
        boolean meta = event.isMetaPressed();
        int eventType;
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                eventType = 0; // YI_EVENT_KEY_DOWN
                break;
            case KeyEvent.ACTION_UP:
                eventType = 1; // YI_EVENT_KEY_UP
                break;
            default:
                eventType = 3; // YI_EVENT_KEY_UNKNOWN
                break;
        }

        nativeBackKeyPressedPreIME();
    	((CYIActivity)this.getContext()).onKeyboardHidden();
        nativeOnKeyEvent(keyCode, unicode, eventType, shift, alt, ctrl, meta);
    }

    public int getMaxCharacters()
    {
        return mMaxCharacters;
    }

    /**
     * Turns IME actions into key presses on the surface view: Go, Search and Done press Enter,
     * Next presses Ctrl+Tab, and Previous presses Ctrl+Shift+Tab. Any other code is ignored.
     */
    @Override
    public void onEditorAction(final int actionCode)
    {
        switch (actionCode)
        {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_DONE:
            {
                mSurfaceView.onKeyDown(KeyEvent.KEYCODE_ENTER,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                // On a TV device that also passes isFireTV, Enter is followed by a Ctrl+Tab press,
                // as for Next.
                if(CYIDeviceTypeBridge.isDeviceTV(mSurfaceView.getContext())
                    && CYIDeviceTypeBridge.isFireTV())
                {
                    // The long KeyEvent constructor is needed to carry the Ctrl meta state; the
                    // two-argument form used for Enter has no modifiers.
                    mSurfaceView.onKeyDown(KeyEvent.KEYCODE_TAB,
                        new KeyEvent(0,0,
                                KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_TAB,
                                0,
                                KeyEvent.META_CTRL_ON ));
                }
            }
            break;
            case EditorInfo.IME_ACTION_NEXT:
                mSurfaceView.onKeyDown(KeyEvent.KEYCODE_TAB,
                        new KeyEvent(0, 0,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0,
                        KeyEvent.META_CTRL_ON ));
                break;
            case EditorInfo.IME_ACTION_PREVIOUS:
                mSurfaceView.onKeyDown(KeyEvent.KEYCODE_TAB,
                        new KeyEvent(0, 0,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB, 0,
                        KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON ));
                break;
        default:
            break;
        }
    }

    /**
     * Rebuilds the keyboard configuration from native state each time the IME connects, so a field
     * reused for different native editors picks up the current type, action, limit and caret.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
        // Native codes 1 to 5 map to phone, number, email, URI and password; any other value keeps
        // plain text and adds sentence capitalisation and auto-correct.
        int inputType = nativeGetInputType();
        if (inputType == 1)
        {
            outAttrs.inputType = EditorInfo.TYPE_CLASS_PHONE;
        }
        else if (inputType == 2)
        {
            outAttrs.inputType = EditorInfo.TYPE_CLASS_NUMBER;
        }
        else if (inputType == 3)
        {
            outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        else if (inputType == 4)
        {
            outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI;
        }
        else if (inputType == 5)
        {
            outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
        }
        else
        {
            outAttrs.inputType = outAttrs.inputType | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES | EditorInfo.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }

        // The caps mode follows the EditorInfo flags set above.
        outAttrs.initialCapsMode = inputConnection.getCursorCapsMode(outAttrs.inputType);

        // Codes 0 and 4 both give Done; an unknown code leaves imeOptions as filled in by
        // super.onCreateInputConnection.
        int rawImeAction =  nativeGetActionType();
        switch (rawImeAction) {
        case 1:
            outAttrs.imeOptions = EditorInfo.IME_ACTION_GO;
            break;
        case 2:
            outAttrs.imeOptions = EditorInfo.IME_ACTION_SEARCH;
            break;
        case 3:
            outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
            break;
        case 0:
        case 4:
            outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
            break;
        default:
            break;
        }
        // Stored before the no-fullscreen flag is OR-ed in, so mActionType holds a bare action
        // that the switch in onEditorAction can match.
        mActionType = outAttrs.imeOptions;
        outAttrs.imeOptions = outAttrs.imeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN;

        // One-element arrays serve as out parameters that the native call fills.
        int[] max_length_array = {0};
        int[] cursor_position_array = {0};

        nativeSynchronizeKeyboard(max_length_array, cursor_position_array);
        // A limit of 0 from native code turns off truncation in onTextChanged.
        setMaxCharacters(max_length_array[0]);

        final int current_position = cursor_position_array[0];
        outAttrs.initialSelStart = current_position;
        outAttrs.initialSelEnd = current_position;

        return inputConnection;
    }

    /**
     * Inserts text at the selection end, replaces line separators with spaces across the whole
     * field so it stays single-line, then puts the caret after the pasted text. For example,
     * "abcd" with the caret at 2 plus "XY" gives "abXYcd" with the caret at 4.
     */
    void pasteText(final String text)
    {
        int startPos = this.getSelectionEnd();
        final String str = this.getText().toString().substring(0, startPos) + text + this.getText().toString().substring(startPos);
        this.setText(str.replaceAll(System.getProperty("line.separator"), " "));
        // setText can run the truncation in onTextChanged, so the caret is clamped to the
        // resulting length. For example, with a limit of 5, pasting "XY" at 2 into "abcd" leaves
        // "abXYc", and the caret is min(4, 5) = 4.
        startPos = Math.min(startPos + text.length(), this.getText().toString().length());

        // A position equal to the limit is valid, as in setCurrentText.
        if(startPos <= getMaxCharacters() && startPos >= 0) {
            this.setSelection( startPos, startPos);
        }
        else {
            Log.e(LOG_TAG, "Requested selection is out of bounds for current text. Android EditText may be out" +
                    " of sync with the active CYITextEditView.");
        }
    }

    /**
     * Replaces the whole text and collapses the selection at pos. setText runs onTextChanged, so
     * the new text reaches native code unless that callback rewrites it again.
     */
    void setCurrentText(final String text, final int pos)
    {
        this.setText(text);

        if(pos <= getMaxCharacters() && pos >= 0) {
            this.setSelection(pos, pos);
        }
        else {
            Log.e(LOG_TAG, "Requested selection is out of bounds for current text. Android EditText may be out" +
                    " of sync with the active CYITextEditView.");
        }
    }

    /**
     * Ignores the passed bounds and reads the selection end when the runnable runs on the engine
     * queue. Native code is told only when this differs from the last reported end, so repeated
     * callbacks for the same caret send nothing.
     */
    @Override
    public void onSelectionChanged(final int selStart, final int selEnd)
    {
        CYITextureView.postToEngineQueue(new Runnable()
        {
            public void run()
            {
                int start = getSelectionEnd();
                if(mPreviousSelectionEnd != start)
                {
                    mPreviousSelectionEnd = start;

                    nativeOnSelectionChanged(start);
                }
            }
        });
    }

    /**
     * Either rewrites the text, leaving the nested setCurrentText pass to notify native code, or
     * posts the current text and selection end to the engine queue.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Text change callback happens first
        final int len = s.length();

        boolean notifyCaller = true;

        // Digit filtering applies only to fields whose input type has the number bits on devices
        // passing isFireTV; all other fields get the length check instead.
        if(len > 0 && CYIDeviceTypeBridge.isFireTV() && this.isOfInputType(EditorInfo.TYPE_CLASS_NUMBER))
        {
            String numsToSet = "";
            int nonNumOccurances = 0;

            for(int i = 0; i < s.length(); i++)
            {
                char cur = s.charAt(i);

                if(Character.isDigit(cur))
                {
                    numsToSet+=String.valueOf(cur);
                }
                else
                {
                    ++nonNumOccurances;
                }
            }

            if(nonNumOccurances > 0)
            {
                // Fixes an issue with several Amazon Fire devices that does not handle the
                // keyboard limiting input of number characters.
                notifyCaller = false;
                // The caret moves back by the number of dropped characters. For example, typing
                // "5a" after "12" gives s="125a", start 2 and count 2, which leaves "125" with the
                // caret at 2+2-1=3.
                this.setCurrentText(numsToSet, start+count-nonNumOccurances);
            }
        }
        else if (mMaxCharacters > 0)
        {
            // this.length() equals s.length() here. For example, with a limit of 3, "abcd" becomes
            // "abc" with the caret at 3.
            if (this.length() > mMaxCharacters)
            {
                // Truncate the text to the maximum number of characters.
                String newstr = s.toString().substring(0, mMaxCharacters);
                notifyCaller = false;
                this.setCurrentText(newstr, mMaxCharacters);
            }
        }

        if(notifyCaller)
        {
            CYITextureView.postToEngineQueue(new Runnable()
            {
                public void run()
                {
                    // Records the reported end so the onSelectionChanged run for the same caret
                    // does not report it again.
                    mPreviousSelectionEnd = getSelectionEnd();
                    nativeOnTextChanged(getText().toString(), mPreviousSelectionEnd);
                }
            });
        }
    }

    public void setMaxCharacters(int max)
    {
        mMaxCharacters = max;
    }

    /*
    ** This function is called from native code as a result of the caret moving within the
    ** CYITextEditView.
    */
    void setSelectionFromNative(final int start, final int end) {
        // Checked against the actual text length rather than mMaxCharacters, unlike setCurrentText
        // and pasteText; an out-of-range request is only logged.
        int length = getText().toString().length();
        if(start >= 0 && start <= length && end >= 0 && end <= length)
            this.setSelection(start, end);
        else {
            Log.e(LOG_TAG, "Requested selection is out of bounds for current text. Android EditText may be out" +
                    " of sync with the active CYITextEditView.");
        }
    }

    /**
     * Intercepts keys before the IME sees them. On devices not passing isFireTV, a Back release
     * goes to native code and hides the keyboard, and an Enter release is consumed. On a TV the
     * method stops there. Elsewhere, key-downs for vertical D-pad, Tab and diagonal D-pad keys
     * leave the field, Left and Right leave only at the text edges, and Enter replays mActionType.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean isFireTV = CYIDeviceTypeBridge.isFireTV();
        // True when the event was consumed.
        boolean consumed = false;

        if(!isFireTV) {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Whether Back counts as consumed follows what native code returns.
                consumed = nativeBackKeyPressedPreIME();
                ((CYIActivity)getContext()).onKeyboardHidden();
            }

            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                consumed = true;
            }
        }

        if (CYIDeviceTypeBridge.isDeviceTV(mSurfaceView.getContext()) == true)
        {
            /* We do not want to do this on Android TV so we ignore the event */
            return consumed;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // The diagonal D-pad key codes exist from API 24 (N), hence the version check before
            // comparing the range.
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_UP == keyCode
                    || KeyEvent.KEYCODE_TAB == keyCode
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                             && keyCode >= KeyEvent.KEYCODE_DPAD_UP_LEFT && keyCode <= KeyEvent.KEYCODE_DPAD_DOWN_RIGHT)
                    )
            {
                sendFocusKeyEvent(keyCode,event);
                return true;
            }

            else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode)
            {
                // Only a collapsed caret at 0 leaves the field; otherwise Left is left for the
                // EditText to handle.
                if (this.getSelectionStart() == 0 && this.getSelectionEnd() == 0)
                {
                    sendFocusKeyEvent(keyCode,event);
                    return true;
                }
            }
            else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)
            {
                int length = this.getText().toString().length();
                // Mirrors the Left case: only a collapsed caret at the end of the text hands Right
                // to native code.
                if (this.getSelectionStart() == length && this.getSelectionEnd() == length)
                {
                    sendFocusKeyEvent(keyCode,event);
                    return true;
                }
            }
            else if (KeyEvent.KEYCODE_ENTER == keyCode)
            {
                // Replays the stored action, so Enter in a Next field moves focus just like the
                // IME's Next button.
                onEditorAction(mActionType);
                return true;
            }
        }
        return consumed;
    }


    native void nativeOnTextChanged(String text, int pos);

    native void nativeOnSelectionChanged(int pos);

    native int nativeGetInputType();

    native int nativeGetActionType();

    native boolean nativeBackKeyPressedPreIME();

    /**
     * Fills the first element of each array, which onCreateInputConnection reads back.
     */
    native int nativeSynchronizeKeyboard(int[] max_length, int[] cursor_position);

    native void nativeOnKeyEvent(int keyCode, int unicode, int eventType, boolean shift, boolean alt, boolean ctrl, boolean meta);

}
