/*
 * Drives modules the way the web-app engine would, under Robolectric. The constructor reads module
 * class names and delegates from module.json, builds LauncherUI and a UZWebView, and drains the
 * loopers. run then takes one script line at a time. A named line keeps the first answer of its
 * call, later lines can quote kept values through {{...}}, and every line ends with idle. idle
 * drains all loopers and prints the reports, message changes and started intents the line caused.
 * Modules are built on their first call and shared by later lines until @close cleans and drops
 * them.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.message.MessageManager;
import com.tencent.android.tpush.stat.StatServiceImpl;
import com.tencent.android.tpush.stat.event.MQTTEvent;
import com.uzmap.pkg.LauncherUI;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import pushserver.PushServer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The module host: plays the web-app engine's part inside Robolectric. It starts the launcher
 * activity, makes the modules that module.json names with a web view on it, tells the application
 * delegates of the activity's life, and runs call-script lines: {@code module.method {json}} calls
 * {@code jsmethod_method} with a context over that JSON, lines starting with {@code @} are host
 * lines, {@code #} starts a comment. Every answer and event is handed to {@code out} as one line.
 */
public final class Host {
    private final Consumer<String> out;
    private final ActivityController<LauncherUI> controller;
    private final Activity activity;
    private final UZWebView webView;
    /**
     * One AppInfo instance is passed to every delegate callback.
     */
    private final AppInfo appInfo = new AppInfo();
    private final Map<String, UZModule> modules = new HashMap<>();
    /**
     * Script name to fully qualified class name, taken from module.json's modules object.
     */
    private final Map<String, String> moduleClasses = new HashMap<>();
    private final List<ApplicationDelegate> delegates = new ArrayList<>();

    /** The name the in-app page's JavaScript interface is added under. */
    private static final String PAGE_INTERFACE = "TPushInMsg";

    private static final long STEP_MS = 100;

    /** The first answer of each call that a script line named ("name = module.method {json}"). */
    private final Map<String, JSONObject> named = new HashMap<>();

    /**
     * Name of the line being run; set only during run(), and call() copies it so an answer that
     * arrives later is still filed under that name.
     */
    private String naming;

    /** module.json lies in folder; the app's config.xml in widget. */
    public Host(File folder, File widget, Consumer<String> out) throws Exception {
        this.out = out;
        // module.json must exist and hold a modules object; the delegates array is optional.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(folder, "module.json").toPath())));
        JSONObject names = config.getJSONObject("modules");
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            String name = it.next();
            moduleClasses.put(name, names.getString(name));
        }
        // Events the modules raise through ExternalActivity are printed as they fire, not only
        // when idle runs.
        ExternalActivity.setEvents((name, data) -> out.accept("event " + name + " -> " + data));
        Application app = RuntimeEnvironment.getApplication();
        JSONArray delegateNames = config.optJSONArray("delegates");
        // Delegates are built by their no-arg constructor in module.json order. Each is told of
        // the application before the activity exists, and of the activity's resume once setup()
        // has run.
        for (int i = 0; delegateNames != null && i < delegateNames.length(); i++) {
            ApplicationDelegate delegate = (ApplicationDelegate) Class.forName(delegateNames.getString(i))
                .getDeclaredConstructor().newInstance();
            delegate.onApplicationCreate(app, appInfo);
            delegates.add(delegate);
        }
        // setup() takes LauncherUI through create, start and resume; the module web view is made
        // on the resumed activity.
        controller = Robolectric.buildActivity(LauncherUI.class).setup();
        activity = controller.get();
        webView = new UZWebView(activity, widget);
        for (ApplicationDelegate delegate : delegates) {
            delegate.onActivityResume(activity, appInfo);
        }
        // Drains work queued during startup, so its output comes before that of the first script
        // line.
        idle();
    }

    public Activity activity() {
        return activity;
    }

    /** Runs one script line and the loopers until they are idle. */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // A leading word and '=' name the line. Example: "tok = push.register {}" runs
        // "push.register {}" with the name tok.
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("^(\\w+)\\s*=\\s*(.*)$").matcher(line);
        String name = named.matches() ? named.group(1) : null;
        // Substitution runs only on the text after the name, so a line can quote answers of
        // earlier lines but not its own.
        line = substitute(named.matches() ? named.group(2) : line);
        // The head runs up to the first space and the rest is the JSON or host argument; a bare
        // "a.b" gets an empty JSON string.
        int space = line.indexOf(' ');
        String head = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        naming = name;
        if (head.startsWith("@")) {
            hostLine(head, rest);
        } else {
            call(head, rest);
        }
        // idle runs before naming is cleared, but call() has already captured the name, so answers
        // posted from the loopers are still kept under it.
        idle();
        naming = null;
    }

    /** Replaces each {{name.key.0.key}} by that value of the first answer kept under name. */
    private String substitute(String line) {
        // Group 1 is the kept name and group 2 the dotted path. Example: {{tok.data.0.id}} takes
        // named tok, then key data, then element 0 of that array, then key id.
        java.util.regex.Matcher ref = java.util.regex.Pattern.compile("\\{\\{(\\w+)((?:\\.\\w+)*)\\}\\}").matcher(line);
        StringBuffer out = new StringBuffer();
        while (ref.find()) {
            Object value = named.get(ref.group(1));
            for (String key : ref.group(2).isEmpty() ? new String[0] : ref.group(2).substring(1).split("\\.")) {
                // Each step indexes an array by number or an object by key. Anything else gives
                // null and stays null, so an unknown name or missing key becomes the text null. A
                // non-numeric key on an array throws NumberFormatException.
                value = value instanceof JSONArray ? ((JSONArray) value).opt(Integer.parseInt(key))
                    : value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
            }
            // quoteReplacement keeps $ and backslashes in a value from being read as group
            // references.
            ref.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(String.valueOf(value)));
        }
        ref.appendTail(out);
        return out.toString();
    }

    private void call(String head, String json) throws Exception {
        // The head must contain a dot; without one, indexOf gives -1 and substring(0, -1) throws.
        int dot = head.indexOf('.');
        String name = head.substring(0, dot);
        String method = head.substring(dot + 1);
        UZModule module = module(name);
        String keep = naming;
        // The callback may fire many times. Every answer is printed, but only the first is kept
        // under the line's name.
        UZModuleContext context = new UZModuleContext(json, webView, (success, result) -> {
            if (keep != null && !named.containsKey(keep)) {
                named.put(keep, result);
            }
            out.accept(head + " -> " + (success ? "success " : "error ") + result);
        });
        try {
            // Looks up a public method named jsmethod_<method> taking one UZModuleContext; if
            // there is none, NoSuchMethodException leaves run.
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        } catch (InvocationTargetException e) {
            // An exception thrown by the module method itself is printed as an answer line so the
            // script goes on; other reflection failures propagate.
            out.accept(head + " -> exception " + e.getCause());
        }
    }

    private UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            String cls = moduleClasses.get(name);
            if (cls == null) {
                throw new IllegalArgumentException("no module " + name + " in module.json");
            }
            // Each module class needs a public constructor taking a UZWebView; all modules share
            // the one web view.
            module = (UZModule) Class.forName(cls).getConstructor(UZWebView.class).newInstance(webView);
            modules.put(name, module);
        }
        return module;
    }

    private void hostLine(String head, String rest) throws Exception {
        switch (head) {
            case "@wait":
                // The argument is in seconds and may be fractional; it is turned into milliseconds
                // and truncated, so 0.0004 waits nothing.
                for (long left = (long) (Double.parseDouble(rest) * 1000); left > 0; left -= STEP_MS) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP_MS, left)));
                    idle();
                }
                break;
            case "@js":
                out.accept("@js -> " + page(rest));
                break;
            case "@screen":
                describe(activity.getWindow().getDecorView());
                break;
            case "@swipe":
                swipe(rest);
                break;
            case "@close":
                for (UZModule module : modules.values()) {
                    // onClean is not reachable publicly on UZModule, so it is made accessible and
                    // called on every built module before the map is cleared.
                    java.lang.reflect.Method onClean = UZModule.class.getDeclaredMethod("onClean");
                    onClean.setAccessible(true);
                    onClean.invoke(module);
                }
                modules.clear();
                break;
            case "@clear-files":
                clear(new File(webView.makeRealPath("fs://")));
                break;
            case "@tap-dialog":
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "@pause":
                // The activity goes through its real lifecycle first, then each delegate is told,
                // in startup order.
                controller.pause();
                for (ApplicationDelegate delegate : delegates) {
                    delegate.onActivityPause(activity, appInfo);
                }
                break;
            case "@resume":
                controller.resume();
                for (ApplicationDelegate delegate : delegates) {
                    delegate.onActivityResume(activity, appInfo);
                }
                break;
            case "@push":
                JSONObject message = new JSONObject(rest);
                // A message without a token goes to the token XGPushConfig holds for this
                // activity's context.
                if (!message.has("token")) {
                    message.put("token", XGPushConfig.getToken(activity));
                }
                out.accept("@push -> reached " + PushServer.push(message));
                break;
            case "@notifications":
                for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
                    Notification n = shown.getNotification();
                    // The saved intent of the content PendingIntent is printed as an intent: URI,
                    // or null when the notification has none.
                    Intent intent = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                    out.accept("@notifications -> " + shown.getId() + " " + n.extras.getString(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getString(Notification.EXTRA_TEXT)
                        + " | " + (intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME)));
                }
                break;
            case "@tap-notification":
                // Sends the content intent of the notification with the highest id, as a tap
                // would.
                newestNotification().contentIntent.send();
                break;
            case "@dismiss-notification":
                // Sends the delete intent of that same newest notification, as dismissing it
                // would.
                newestNotification().deleteIntent.send();
                break;
            default:
                throw new IllegalArgumentException("unknown host line " + head);
        }
    }

    /** Deletes a folder and all it holds, as a new device would lack it. */
    private static void clear(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // go first, because delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            clear(children[i]);
        }
        file.delete();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification newestNotification() {
        StatusBarNotification newest = null;
        for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
            // "Newest" means the highest id, so this depends on ids rising with each new
            // notification.
            if (newest == null || shown.getId() > newest.getId()) {
                newest = shown;
            }
        }
        if (newest == null) {
            throw new IllegalStateException("no notification is shown");
        }
        return newest.getNotification();
    }

    /** Runs the main looper and every other looper until none has work that is due. */
    private void idle() {
        // Idling one looper can post work to another, so passes over all loopers repeat until one
        // whole pass finds none busy.
        boolean busy = true;
        while (busy) {
            busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (!shadowOf(looper).isIdle()) {
                    shadowOf(looper).idle();
                    busy = true;
                }
            }
        }
        // Queued reports, message changes and started intents are read only once the loopers are
        // quiet, so they include everything the line caused.
        for (MQTTEvent report : StatServiceImpl.takeReports()) {
            out.accept("host -> report " + report.toJson());
        }
        for (String change : MessageManager.getInstance().takeChanges()) {
            out.accept("host -> message " + change);
        }
        Intent started;
        // getNextStartedActivity and getNextStartedService remove each intent they return, so each
        // start is printed once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.accept("host -> started " + started.toUri(Intent.URI_INTENT_SCHEME));
        }
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            out.accept("host -> started " + started.toUri(Intent.URI_INTENT_SCHEME));
        }
    }

    /** The web views on the activity that carry the in-app page's JavaScript interface. */
    private List<WebView> pages(View view, List<WebView> found) {
        // Depth-first over the tree; a web view counts only if it carries the interface under
        // PAGE_INTERFACE, and matches are added in tree order.
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface(PAGE_INTERFACE) != null) {
            found.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pages(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Plays the page: calls the interface's JavaScript method with the JSON as the page would, and
     * gives its answer, Base64 data decoded as the page decodes it.
     */
    private String page(String json) throws Exception {
        List<WebView> pages = pages(activity.getWindow().getDecorView(), new ArrayList<>());
        if (pages.isEmpty()) {
            return "no page";
        }
        // The last match in tree order is taken as the current page; @swipe picks the same one.
        Object bridge = shadowOf(pages.get(pages.size() - 1)).getJavascriptInterface(PAGE_INTERFACE);
        // Calls the first @JavascriptInterface method that getMethods returns, passing the JSON
        // text as its one argument. getMethods has no fixed order, so with several such methods
        // which one runs is not fixed.
        for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                String answer = String.valueOf(method.invoke(bridge, json));
                try {
                    // An answer that decodes from Base64 into a JSON object is shown as data; any
                    // other answer lands in the catch and is shown quoted as is.
                    return "data " + new JSONObject(new String(Base64.decode(answer, Base64.DEFAULT), StandardCharsets.UTF_8));
                } catch (Exception notData) {
                    return "\"" + answer + "\"";
                }
            }
        }
        return "no interface method";
    }

    private void describe(View decor) {
        for (WebView page : pages(decor, new ArrayList<>())) {
            // Visibility is read from the page's parent container rather than from the page, and
            // size comes from its layout params.
            View container = (View) page.getParent();
            out.accept("@screen -> page " + shadowOf(page).getLastLoadedUrl() + " on " + activity.getClass().getSimpleName()
                + " visible=" + (container.getVisibility() == View.VISIBLE)
                + " size=" + page.getLayoutParams().width + "x" + page.getLayoutParams().height + " y=" + page.getY());
        }
    }

    /** A finger swipe over the page, from its middle by a third of the screen in that direction. */
    private void swipe(String direction) {
        List<WebView> pages = pages(activity.getWindow().getDecorView(), new ArrayList<>());
        // With no page on screen, get(-1) throws IndexOutOfBoundsException.
        WebView page = pages.get(pages.size() - 1);
        // A fixed start at (300, 600) and a 400-pixel move. Example: up ends at (300, 200), and an
        // unknown direction gives a zero-length touch.
        float x = 300;
        float y = 600;
        float d = 400;
        float toX = "left".equals(direction) ? x - d : "right".equals(direction) ? x + d : x;
        float toY = "up".equals(direction) ? y - d : "down".equals(direction) ? y + d : y;
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and UP go straight to the page view, 100 ms apart, with no MOVE events in between.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
