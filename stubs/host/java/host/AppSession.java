// Host side, not the app: runs the app in Robolectric as a program for the start command
// (build/start.sh). It starts the stand-in servers, then the activity that the manifest's
// launcher intent names (or a VIEW intent for a URI, or a named component), prints what the
// screen shows and takes commands from standard input ("help" lists them). It does what the
// device and the user would do, nothing of the app's own work.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    private static final String HELP = String.join("\n",
            "commands:",
            "  show                         print the screen again",
            "  tap <text|id>                click a view (or a list row, or the link or name in a text) by its text or id name,",
            "                               or a web page's button or link by its text",
            "  touch [text|id]              touch the system bars (or a view, as a finger does)",
            "  scroll <text|id> [up|down]   swipe over the list, grid or scroll view that holds the view (down: later rows)",
            "  type <id|hint> <text>        put text into a field; 'type <text>' uses the only field;",
            "                               'type <input name> <text>' fills a web page's input",
            "  enter [id]                   send the keyboard's action (done/search/go) to a field",
            "  key <KEYCODE>                press a key, e.g. key VOLUME_UP, key DPAD_CENTER (HOME leaves the app)",
            "  back                         press back (a key to the window that has focus)",
            "  drawer [open|close]          open (or close) the screen's drawer",
            "  menu [title|id]              list the options menu, or pick an item",
            "  wait [ms]                    let the main looper and background work run (default 1000)",
            "  screenshot <file.png>        save what the screen shows",
            "  broadcast <action> [k=v ...] deliver a broadcast intent (whole numbers as ints)",
            "  start <class> [uri] [k=v ...] start an activity, service or receiver by class name",
            "  jobs                         run the scheduled jobs",
            "  notifications                list posted notifications",
            "  homescreen                   list the TV home screen's channels of the app with their programs",
            "  activate <login> <password>  activate the TV (the app's device token) for a user on the web site",
            "  log                          print the log lines written since the last 'log'",
            "  quit");

    private static final String EXTRA = "[A-Za-z_][\\w.]*=.*";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final WebPages web = new WebPages();
    private final Device device = new Device();
    private Application app;
    private int toasts;
    private boolean background;
    private int logLines;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames come every 16 ms of the host's clock, so that the engine's frame loop lets the
        // main looper go idle.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        String joined = System.getProperty("host.args", "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0000");
        if (args.length > 0 && args[0].equals("--main")) {
            String[] rest = new String[args.length - 2];
            System.arraycopy(args, 2, rest, 0, rest.length);
            Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) rest);
            return;
        }
        boolean program = args.length > 0 && (args[0].equals("phone") || args[0].equals("tv"));
        startFirst(program ? args[0] : "phone", program ? (args.length > 1 ? args[1] : null) : (args.length > 0 ? args[0] : null));
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit") || line.equals("exit")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    command(line);
                } catch (Throwable e) {
                    System.out.println("error: " + e);
                    e.printStackTrace(System.out);
                }
            }
            System.out.print("> ");
            System.out.flush();
        }
        System.out.println();
    }

    /** Starts the program's launcher, or a link or a component of it. */
    private void startFirst(String program, String what) throws Exception {
        if (program.equals("tv")) {
            RuntimeEnvironment.setQualifiers("+television"); // the TV app runs on a television
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(program.equals("tv")
                ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent intent = launcher;
        if (what != null && what.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(what)).addCategory(Intent.CATEGORY_BROWSABLE);
        } else if (what != null) {
            startComponent(what, null);
            return;
        }
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = new ArrayList<>(app.getPackageManager().queryIntentActivities(intent, 0));
        // Both programs take twitch:// links: the chosen program's own activity goes first.
        List<String> own = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            own.add(info.activityInfo.name);
        }
        found.sort((a, b) -> Boolean.compare(!own.contains(a.activityInfo.name), !own.contains(b.activityInfo.name)));
        if (found.isEmpty()) {
            ActivityInfo[] all = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            System.out.println("host: no activity in the manifest takes " + intent);
            if (all == null || all.length == 0) {
                return;
            }
            System.out.println("host: starting the first activity of the manifest instead");
            intent = new Intent();
            intent.setClassName(app, all[0].name);
        } else {
            ActivityInfo info = found.get(0).activityInfo;
            intent.setClassName(info.packageName, info.name);
        }
        launch(intent);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty() && !background) {
            stack.peek().pause().stop();
        }
        background = false;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(controller);
        controller.setup();
    }

    /** The home key goes to the system, not to the app: the app's screen goes to the background. */
    private void home() {
        if (!stack.isEmpty() && !background) {
            stack.peek().pause().stop();
            background = true;
        }
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs what is due on the main looper, starts what the app started and drops finished activities. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // one frame
            device.draw();
            boolean changed = false;
            // Activities started together (a task stack) come out last first: the first one
            // taken is started last, so that it ends on top.
            Deque<Intent> started = new ArrayDeque<>();
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                    next = shadowOf(app).getNextStartedActivity()) {
                started.push(next);
            }
            for (Intent next : started) {
                if (next.getComponent() == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                    if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                        System.out.println("host: opens outside the app: " + next);
                        continue;
                    }
                    next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                }
                launch(next);
                changed = true;
            }
            for (Intent service = shadowOf(app).getNextStartedService(); service != null;
                    service = shadowOf(app).getNextStartedService()) {
                device.startService(app, service);
                changed = true;
            }
            if (web.update(root(), current() == null ? null : current().getWindow().getDecorView())) {
                changed = true;
            }
            changed |= device.stopServices(app);
            if (!stack.isEmpty() && current().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "help":
                System.out.println(HELP);
                return;
            case "show":
                break;
            case "tap":
                if (!web.tap(rest, root())) {
                    tap(rest);
                }
                break;
            case "touch": {
                View window = root();
                if (rest.isEmpty()) {
                    Device.showBars(window, Device.CLEARABLE);
                } else if (!Device.showBars(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
                    Device.touch(window, find(rest), -1, -1);
                }
                break;
            }
            case "scroll": {
                String[] parts = rest.split("\\s+");
                String way = parts[parts.length - 1];
                boolean given = parts.length > 1 && (way.equals("up") || way.equals("down"));
                View view = find(given ? rest.substring(0, rest.length() - way.length()).trim() : rest);
                // The swipe goes over the list, grid or scroll view that holds the named view.
                while (view != null && !view.canScrollVertically(1) && !view.canScrollVertically(-1)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) {
                    System.out.println("host: nothing that holds " + rest + " scrolls");
                    return;
                }
                Device.swipe(root(), view, !(given && way.equals("up")));
                break;
            }
            case "type":
                type(rest);
                break;
            case "enter": {
                TextView field = rest.isEmpty() ? onlyField(root()) : (TextView) find(rest);
                int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                break;
            }
            case "key": {
                int code = KeyEvent.keyCodeFromString(rest.startsWith("KEYCODE_") ? rest : "KEYCODE_" + rest);
                if (code == KeyEvent.KEYCODE_HOME) {
                    home();
                } else {
                    Device.key(root(), code);
                }
                break;
            }
            case "back":
                Device.key(root(), KeyEvent.KEYCODE_BACK);
                break;
            case "drawer":
                drawer(rest.isEmpty() || rest.equals("open"));
                break;
            case "menu":
                menu(rest);
                break;
            case "wait":
                waitFor(rest.isEmpty() ? 1000 : Long.parseLong(rest));
                break;
            case "screenshot":
                screenshot(rest.isEmpty() ? "screenshot.png" : rest);
                return;
            case "broadcast":
                broadcast(rest);
                break;
            case "start": {
                String[] parts = rest.split("\\s+");
                Intent intent = new Intent();
                boolean uri = parts.length > 1 && !parts[1].matches(EXTRA);
                if (uri) {
                    intent.setData(Uri.parse(parts[1]));
                }
                putExtras(intent, parts, uri ? 2 : 1);
                startComponent(parts[0], intent);
                break;
            }
            case "jobs":
                runJobs();
                break;
            case "notifications":
                notifications();
                return;
            case "log":
                log();
                return;
            case "homescreen":
                System.out.print(TvHomeScreenProvider.listing(app));
                return;
            case "activate": {
                String[] parts = rest.split("\\s+", 2);
                System.out.println(TvActivation.activate(app, parts[0], parts.length > 1 ? parts[1] : ""));
                return;
            }
            default:
                System.out.println("unknown command; 'help' lists them");
                return;
        }
        settle();
        show();
    }

    // ---- the screen ----

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = current();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    private void show() {
        if (background) {
            System.out.println("== the home screen (the app is in the background) ==");
            return;
        }
        Activity activity = current();
        System.out.println("== " + (activity == null ? "(no activity)" : activity.getClass().getName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : "")) + " ==");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog " + dialog.getClass().getName() + " --");
        }
        View root = root();
        if (root != null) {
            print(root);
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            String hint = shown.length() == 0 && text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "";
            if (shown.length() > 0 || !hint.isEmpty() || id != null) {
                System.out.println("[" + view.getClass().getSimpleName() + (id != null ? " " + id : "") + "] \""
                        + shown + "\"" + hint);
            }
        } else if (id != null && (view.isClickable() || !(view instanceof ViewGroup))) {
            System.out.println("[" + view.getClass().getSimpleName() + " " + id + "]");
        }
        if (view instanceof WebView) {
            web.lines((WebView) view).forEach(System.out::println);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            String pkg = view.getResources().getResourcePackageName(view.getId());
            return (pkg.equals("android") ? "android:id/" : "id/") + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View find(String what) {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View view : all) {
            String id = idName(view);
            if (id != null && (id.equals(what) || id.equals("id/" + what))) {
                return view;
            }
        }
        for (boolean exact : new boolean[] {true, false}) {
            for (View view : all) {
                if (view instanceof TextView) {
                    String text = ((TextView) view).getText().toString();
                    CharSequence hint = ((TextView) view).getHint();
                    if (exact ? text.equals(what) || (hint != null && hint.toString().equals(what))
                            : text.toLowerCase().contains(what.toLowerCase())) {
                        return view;
                    }
                }
            }
        }
        throw new IllegalArgumentException("nothing on the screen is called " + what);
    }

    static void collect(View view, List<View> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A tap is a touch: where the system bars are hidden it shows them; on a clickable span it clicks that span. */
    private void tap(String what) {
        View window = root();
        if (Device.showBars(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
            return;
        }
        View view = find(what);
        if (!(view instanceof TextView && Device.touchSpan(window, (TextView) view, what))) {
            tap(view);
        }
    }

    private static void tap(View view) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView && !view.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            child = (View) parent;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    private TextView onlyField(View within) {
        List<View> all = new ArrayList<>();
        collect(within, all);
        for (View view : all) {
            if (view instanceof EditText) {
                return (TextView) view;
            }
        }
        throw new IllegalArgumentException("no text field on the screen");
    }

    private void type(String rest) {
        String[] parts = rest.split("\\s+", 2);
        if (parts.length > 1 && web.type(parts[0], parts[1], root())) {
            return;
        }
        TextView field;
        String text;
        try {
            View named = parts.length > 1 ? find(parts[0]) : onlyField(root());
            // A number picker takes typed digits in its own field; the keyboard's done sets the value.
            field = named instanceof NumberPicker ? onlyField(named) : (TextView) named;
            text = parts.length > 1 ? parts[1] : rest;
            if (!(field instanceof EditText)) {
                field = onlyField(root());
                text = rest;
            }
        } catch (IllegalArgumentException e) {
            field = onlyField(root());
            text = rest;
        }
        field.requestFocus();
        field.setText(text);
        if (field.getParent() instanceof NumberPicker) {
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }

    /** Opens or closes the screen's drawer, as a swipe from the edge would. */
    private void drawer(boolean open) {
        List<View> all = new ArrayList<>();
        collect(current().getWindow().getDecorView(), all);
        for (View view : all) {
            if (view instanceof DrawerLayout) {
                if (open) {
                    ((DrawerLayout) view).openDrawer(Gravity.START, false);
                } else {
                    ((DrawerLayout) view).closeDrawers();
                }
                return;
            }
        }
        throw new IllegalArgumentException("no drawer on the screen");
    }

    private void menu(String pick) {
        Activity activity = current();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // An item is picked as a tap picks it: its click listener first, then the activity.
        boolean own = menu != null;
        if (menu == null) {
            menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            activity.onCreateOptionsMenu(menu);
        }
        activity.onPrepareOptionsMenu(menu);
        if (pick.isEmpty()) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    System.out.println("menu: " + item.getTitle() + " (" + name(item.getItemId()) + ")");
                }
            }
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (pick.equals(String.valueOf(item.getTitle())) || pick.equals(name(item.getItemId()))
                    || ("id/" + pick).equals(name(item.getItemId()))) {
                if (!menu.performIdentifierAction(item.getItemId(), 0) && !own) {
                    activity.onOptionsItemSelected(item);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + pick);
    }

    private String name(int id) {
        try {
            return "id/" + app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    // ---- the device ----

    private void waitFor(long millis) throws Exception {
        long step = 16;
        for (long done = 0; done < millis; done += step) {
            settle();
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    private void screenshot(String file) throws Exception {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private void broadcast(String rest) {
        String[] parts = rest.split("\\s+");
        Intent intent = new Intent(parts[0]);
        putExtras(intent, parts, 1);
        app.sendBroadcast(intent);
    }

    /** Puts the name=value words from the given one on as extras: whole numbers as ints, the rest as text. */
    private static void putExtras(Intent intent, String[] words, int from) {
        for (int i = from; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(kv[0], Integer.parseInt(value));
            } else {
                intent.putExtra(kv[0], value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startComponent(String className, Intent intent) throws Exception {
        Class<?> cls = Class.forName(className);
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClassName(app, className);
        if (Activity.class.isAssignableFrom(cls)) {
            launch(intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            device.startService(app, intent);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            System.out.println("host: delivered " + intent + " to " + className);
        } else {
            throw new IllegalArgumentException(className + " is no activity, service or receiver");
        }
    }

    @SuppressWarnings("unchecked")
    private void runJobs() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = new ArrayList<>(scheduler.getAllPendingJobs());
        if (jobs.isEmpty()) {
            System.out.println("host: no jobs scheduled");
        }
        for (JobInfo job : jobs) {
            ComponentName name = job.getService();
            JobService service = Robolectric.buildService(
                    (Class<? extends JobService>) Class.forName(name.getClassName())).create().get();
            if (!job.isPeriodic()) {
                scheduler.cancel(job.getId());
            }
            boolean more = service.onStartJob(parameters(job));
            System.out.println("host: ran job " + job.getId() + " " + name.getShortClassName()
                    + (more ? " (goes on in the background)" : ""));
        }
    }

    /** JobParameters has no public constructor: fill the widest one from the job's own values. */
    private static JobParameters parameters(JobInfo job) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] values = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                values[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                values[i] = false;
            } else if (types[i] == long.class) {
                values[i] = 0L;
            } else if (types[i] == PersistableBundle.class) {
                values[i] = job.getExtras();
            } else if (types[i] == Bundle.class) {
                values[i] = job.getTransientExtras();
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(values);
    }

    private void notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        if (all.isEmpty()) {
            System.out.println("host: no notifications");
        }
        for (Notification n : all) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.contentIntent != null ? " (opens " + shadowOf(n.contentIntent).getSavedIntent() + ")" : ""));
            if (n.contentView != null) {
                print(n.contentView.apply(app, null)); // a notification's own layout
            }
        }
    }

    private void log() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (int i = logLines; i < items.size(); i++) {
            ShadowLog.LogItem item = items.get(i);
            System.out.println("log " + "VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag
                    + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }
        logLines = items.size();
    }
}
