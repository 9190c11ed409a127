// Host side, not the app: what the phone itself does for the start command's session
// (host.AppSession): it draws its windows each frame, delivers keys to the focused window,
// touches the screen as a finger does, and keeps started services as the system does.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;

final class Device {
    private Bitmap frame;

    /** The windows on the screen, the lowest first. */
    static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                shown.add(root);
            }
        }
        return shown;
    }

    /**
     * Draws every window once, as the screen does each frame: views that move on in
     * computeScroll (a drawer settling, a smooth scroll) take their next step.
     */
    void draw() {
        for (View root : windows()) {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }
}
