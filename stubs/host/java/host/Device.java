// Host side, not the app: what the phone itself does for the start command's session
// (host.AppSession): it draws its windows each frame, delivers keys to the focused window,
// touches the screen as a finger does (a touch where the navigation bar is hidden shows the
// system bars), and keeps started services as the system does.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

final class Device {
    /** The flags that the system clears when the user touches the system bars or a screen that hides them. */
    static final int CLEARABLE = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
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

    /** Presses and releases a key in the window that has focus, as the input system delivers it. */
    static void key(View window, int code) {
        long now = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /**
     * A touch that the system takes: on the system bars (any of the flags), or anywhere while the
     * navigation bar is hidden (HIDE_NAVIGATION). It clears the hiding and dimming flags and
     * tells the window's views (their system UI visibility listeners). Returns whether it was taken.
     */
    static boolean showBars(View window, int flags) {
        int asked = systemUi(window);
        if ((asked & flags) == 0) {
            return false;
        }
        clear(window);
        window.dispatchSystemUiVisibilityChanged(asked & ~CLEARABLE);
        System.out.println("host: the touch showed the system bars");
        return true;
    }

    /** The window's system UI flags: those that its views ask for, joined. */
    private static int systemUi(View view) {
        int flags = view.getSystemUiVisibility();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                flags |= systemUi(((ViewGroup) view).getChildAt(i));
            }
        }
        return flags;
    }

    /** Takes the cleared flags off each view that asked for them. */
    private static void clear(View view) {
        if ((view.getSystemUiVisibility() & CLEARABLE) != 0) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~CLEARABLE);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clear(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Touches the window at a point of the view (its centre when x is negative): down, then up. */
    static void touch(View window, View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float wx = at[0] + (x < 0 ? view.getWidth() / 2f : x);
        float wy = at[1] + (x < 0 ? view.getHeight() / 2f : y);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, wx, wy, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Swipes a finger over the view as the touch screen reports it: down at one end of its visible
     * part, moving a frame at a time to the other end, held still, then up (so the view scrolls by
     * the distance moved and no fling follows). down: the finger moves up, bringing up later rows.
     */
    static void swipe(View window, View view, boolean down) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        int top = Math.max(0, at[1]);
        int bottom = Math.min(window.getHeight(), at[1] + view.getHeight());
        float from = top + (bottom - top) * (down ? 0.9f : 0.1f);
        float to = top + (bottom - top) * (down ? 0.1f : 0.9f);
        long start = SystemClock.uptimeMillis();
        int steps = 10;
        for (int i = 0; i <= steps + 2; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps + 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x,
                    from + (to - from) * Math.min(i, steps) / steps, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < steps ? 16 : 100));
        }
    }

    /**
     * The clickable span (a link, a user name) whose text holds the given text, touched where it
     * is drawn; false when the text's view has none there.
     */
    static boolean touchSpan(View window, TextView view, String what) {
        CharSequence text = view.getText();
        Layout layout = view.getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return false;
        }
        Spanned spanned = (Spanned) text;
        for (ClickableSpan span : spanned.getSpans(0, text.length(), ClickableSpan.class)) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            if (!text.subSequence(start, end).toString().toLowerCase().contains(what.toLowerCase())) {
                continue;
            }
            int line = layout.getLineForOffset(start);
            float right = layout.getLineForOffset(end) == line ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
            float x = view.getTotalPaddingLeft() - view.getScrollX() + (layout.getPrimaryHorizontal(start) + right) / 2;
            float y = view.getTotalPaddingTop() - view.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
            touch(window, view, x, y);
            return true;
        }
        return false;
    }

    /**
     * Starts a service as the system does: an intent without a class goes to the service of the
     * manifest that takes it; the first start creates the service, each start goes to its
     * onStartCommand.
     */
    @SuppressWarnings("unchecked")
    void startService(Application app, Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                System.out.println("host: no service of the app takes " + intent);
                return;
            }
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> running = services.get(name);
        if (running == null) {
            running = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, running);
            System.out.println("host: started service " + name);
        }
        running.get().onStartCommand(intent, 0, ++startId);
    }

    /** Destroys the services that stopped themselves or that the app stopped; returns whether one was. */
    boolean stopServices(Application app) {
        List<String> stopped = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null;
                intent = shadowOf(app).getNextStoppedService()) {
            ResolveInfo info = intent.getComponent() != null ? null : app.getPackageManager().resolveService(intent, 0);
            stopped.add(info != null ? info.serviceInfo.name
                    : intent.getComponent() != null ? intent.getComponent().getClassName() : "");
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                stopped.add(entry.getKey());
            }
        }
        boolean any = false;
        for (String name : stopped) {
            ServiceController<? extends Service> running = services.remove(name);
            if (running != null) {
                running.destroy();
                System.out.println("host: stopped service " + name);
                any = true;
            }
        }
        return any;
    }
}
