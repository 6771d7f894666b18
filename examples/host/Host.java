package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.tencent.android.tpush.XGPushConfig;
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

import pushserver.PushServer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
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
    private final AppInfo appInfo = new AppInfo();
    private final Map<String, UZModule> modules = new HashMap<>();
    private final Map<String, String> moduleClasses = new HashMap<>();
    private final List<ApplicationDelegate> delegates = new ArrayList<>();

    /** module.json lies in folder; the app's config.xml in widget. */
    public Host(File folder, File widget, Consumer<String> out) throws Exception {
        this.out = out;
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(folder, "module.json").toPath())));
        JSONObject names = config.getJSONObject("modules");
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            String name = it.next();
            moduleClasses.put(name, names.getString(name));
        }
        ExternalActivity.setEvents((name, data) -> out.accept("event " + name + " -> " + data));
        Application app = RuntimeEnvironment.getApplication();
        JSONArray delegateNames = config.optJSONArray("delegates");
        for (int i = 0; delegateNames != null && i < delegateNames.length(); i++) {
            ApplicationDelegate delegate = (ApplicationDelegate) Class.forName(delegateNames.getString(i))
                .getDeclaredConstructor().newInstance();
            delegate.onApplicationCreate(app, appInfo);
            delegates.add(delegate);
        }
        controller = Robolectric.buildActivity(LauncherUI.class).setup();
        activity = controller.get();
        webView = new UZWebView(activity, widget);
        for (ApplicationDelegate delegate : delegates) {
            delegate.onActivityResume(activity, appInfo);
        }
        idle();
    }

    public Activity activity() {
        return activity;
    }

    /** Runs one script line and the main looper until it is idle. */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        int space = line.indexOf(' ');
        String head = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        if (head.startsWith("@")) {
            hostLine(head, rest);
        } else {
            call(head, rest);
        }
        idle();
    }

    private void call(String head, String json) throws Exception {
        int dot = head.indexOf('.');
        String name = head.substring(0, dot);
        String method = head.substring(dot + 1);
        UZModule module = module(name);
        UZModuleContext context = new UZModuleContext(json, webView,
            (success, result) -> out.accept(head + " -> " + (success ? "success " : "error ") + result));
        try {
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        } catch (InvocationTargetException e) {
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
            module = (UZModule) Class.forName(cls).getConstructor(UZWebView.class).newInstance(webView);
            modules.put(name, module);
        }
        return module;
    }

    private void hostLine(String head, String rest) throws Exception {
        switch (head) {
            case "@wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
                break;
            case "@pause":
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
                if (!message.has("token")) {
                    message.put("token", XGPushConfig.getToken(activity));
                }
                out.accept("@push -> reached " + PushServer.push(message));
                break;
            case "@notifications":
                for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
                    Notification n = shown.getNotification();
                    Intent intent = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                    out.accept("@notifications -> " + shown.getId() + " " + n.extras.getString(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getString(Notification.EXTRA_TEXT)
                        + " | " + (intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME)));
                }
                break;
            case "@tap-notification":
                newestNotification().contentIntent.send();
                break;
            case "@dismiss-notification":
                newestNotification().deleteIntent.send();
                break;
            default:
                throw new IllegalArgumentException("unknown host line " + head);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification newestNotification() {
        StatusBarNotification newest = null;
        for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
            if (newest == null || shown.getId() > newest.getId()) {
                newest = shown;
            }
        }
        if (newest == null) {
            throw new IllegalStateException("no notification is shown");
        }
        return newest.getNotification();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.accept("host -> started " + started.toUri(Intent.URI_INTENT_SCHEME));
        }
    }
}
