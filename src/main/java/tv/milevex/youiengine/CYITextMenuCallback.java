/*
 * Supplies a text action mode menu whose only possible entry is a Paste item, added when the first
 * clipboard item has non-empty text. The text is captured when the mode is created. Choosing the
 * item hands that captured text to the current activity's pasteText and finishes the mode, and
 * destroying the mode tells the activity to clear it. The current activity is looked up on every
 * call, and a missing one is skipped.
 */
package tv.milevex.youiengine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

class CYITextMenuCallback implements ActionMode.Callback {

    /**
     * Id of the Paste item; 0 until one is added.
     */
    int mPasteId = 0;
    String mText = null;
    private static final String LOG_TAG = "CYITextMenuCallback";


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        CYIActivity activity = CYIActivity.getCurrentActivity();
        if (activity == null)
            return false;

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData == null)
                return false;

            ClipData.Item item = clipData.getItemAt(0);
            mText = item.coerceToText(activity).toString();
            // Returning false for empty text cancels the action mode, so no menu appears.
            if(mText.length() > 0) {
                final MenuItem paste_item = menu.add("Paste");
                if (paste_item != null) {
                    mPasteId = paste_item.getItemId();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == mPasteId) {
            CYIActivity activity = CYIActivity.getCurrentActivity();
            if (activity != null) {
                activity.pasteText(mText);
            }
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        CYIActivity activity = CYIActivity.getCurrentActivity();
        if (activity != null) {
            activity.clearActionMode();
        }
    }
}
