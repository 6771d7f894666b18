/*
 * Stand-in for the push SDK's manager. Registration gets a token from the push-server stand-in and
 * keeps it in the app's preferences; accounts, the phone number, tags and attributes are stored on
 * that server for the token. Each operation answers its callback on the main looper and sends its
 * result to the app's XGPushBaseReceiver, as the manifest declares it. Local notifications,
 * channels and pushed notifications go through Android's NotificationManager; activity start and
 * stop feed the lifecycle that in-app messages read. Registering starts the app's declared
 * XGRemoteService subclass.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.android.tpush.inapp.InMsgManager;
import com.tencent.android.tpush.message.PushMessageManager;
import com.tencent.android.tpush.rpc.XGRemoteService;
import com.tencent.android.tpush.stat.lifecycle.MtaActivityLifeCycle;

import org.json.JSONArray;
import org.json.JSONObject;

import pushserver.PushServer;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    /** Failure code: the access id or key is not set. */
    public static final int ERROR_ACCESS = -1;

    /** Failure code: the device has no registered token. */
    public static final int ERROR_UNREGISTERED = -2;

    /** Failure code: the operation's input is not usable. */
    public static final int ERROR_INPUT = -3;

    static final String DEFAULT_CHANNEL = "default_message";

    private static final Set<Integer> LOCAL_NOTIFICATIONS = new HashSet<>();

    private static int nextNotificationId = 1;

    private static BroadcastReceiver shade;

    private static Context shadeOwner;

    /** An account of the device's user: its type and name. */
    public static class AccountInfo {
        public int accountType;
        public String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    private interface Operation {
        Object apply(PushServer.Device device) throws Exception;
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        long accessId = XGPushConfig.getAccessId(context);
        if (accessId <= 0 || TextUtils.isEmpty(XGPushConfig.getAccessKey(context))) {
            answer(context, callback, XGPushBaseReceiver.REGISTER, null, ERROR_ACCESS, "access id or access key is not set", null);
            return;
        }
        String deviceId = XGPushConfig.prefs(context).getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            XGPushConfig.prefs(context).edit().putString("deviceId", deviceId).commit();
        }
        // Only the SDK's own channel registers here: the other-push switch and phone makers' keys
        // are never read, unlike the SDK, which also registers a maker's channel when that is
        // enabled.
        String token = PushServer.register(context, accessId, deviceId);
        XGPushConfig.setToken(context, token);
        startRemoteService(context);
        answer(context, callback, XGPushBaseReceiver.REGISTER, null, 0, null, token);
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        boolean done = PushServer.unregister(token);
        answer(context, callback, XGPushBaseReceiver.UNREGISTER, null, done ? 0 : ERROR_UNREGISTERED,
            done ? null : "not registered", done ? token : null);
    }

    public static void upsertAccounts(Context context, List<AccountInfo> accounts, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.SET_ACCOUNT, null, device -> {
            for (AccountInfo account : accounts) {
                device.accounts.put(account.accountType, account.accountName);
            }
            return new JSONObject(toStringKeys(device.accounts));
        });
    }

    public static void upsertPhoneNumber(Context context, String phoneNumber, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.SET_ACCOUNT, null, device -> {
            device.phone = phoneNumber;
            return phoneNumber;
        });
    }

    public static void delAccounts(Context context, Set<Integer> accountTypes, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.DELETE_ACCOUNT, null, device -> {
            device.accounts.keySet().removeAll(accountTypes);
            return new JSONObject(toStringKeys(device.accounts));
        });
    }

    public static void clearAccounts(Context context, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.DELETE_ACCOUNT, null, device -> {
            device.accounts.clear();
            device.phone = null;
            return new JSONObject();
        });
    }

    public static void appendTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.SET_TAG, operateName, device -> {
            device.tags.addAll(tags);
            return new JSONArray(device.tags);
        });
    }

    public static void delTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.DELETE_TAG, operateName, device -> {
            device.tags.removeAll(tags);
            return new JSONArray(device.tags);
        });
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> tags, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.SET_TAG, operateName, device -> {
            device.tags.clear();
            device.tags.addAll(tags);
            return new JSONArray(device.tags);
        });
    }

    public static void clearTags(Context context, String operateName, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.DELETE_TAG, operateName, device -> {
            device.tags.clear();
            return new JSONArray();
        });
    }

    /** One page of the tags: pageIndex counts pages of pageSize tags from 0. */
    public static void queryTags(Context context, String operateName, int pageIndex, int pageSize, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.QUERY_TAGS, operateName, device -> {
            if (pageIndex < 0 || pageSize <= 0) {
                throw new IllegalArgumentException("page index must be 0 or more and page size more than 0");
            }
            List<String> all = new ArrayList<>(device.tags);
            int from = (int) Math.min(all.size(), (long) pageIndex * pageSize);
            return new JSONArray(all.subList(from, Math.min(all.size(), from + pageSize)));
        });
    }

    public static void upsertAttributes(Context context, String operateName, Map<String, String> attributes, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.SET_ATTRIBUTE, operateName, device -> {
            device.attributes.putAll(attributes);
            return new JSONObject(device.attributes);
        });
    }

    public static void delAttributes(Context context, String operateName, Set<String> keys, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.DELETE_ATTRIBUTE, operateName, device -> {
            device.attributes.keySet().removeAll(keys);
            return new JSONObject(device.attributes);
        });
    }

    public static void clearAttributes(Context context, String operateName, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.DELETE_ATTRIBUTE, operateName, device -> {
            device.attributes.clear();
            return new JSONObject();
        });
    }

    public static void clearAndAppendAttributes(Context context, String operateName, Map<String, String> attributes, XGIOperateCallback callback) {
        operate(context, callback, XGPushBaseReceiver.SET_ATTRIBUTE, operateName, device -> {
            device.attributes.clear();
            device.attributes.putAll(attributes);
            return new JSONObject(device.attributes);
        });
    }

    /** Shows a local notification whose tap starts the message's intent; returns its id. */
    public static long addLocalNotification(Context context, XGLocalMessage message) {
        Intent intent;
        try {
            intent = message.getIntent() == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : Intent.parseUri(message.getIntent(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return -1;
        }
        int id = nextNotificationId++;
        Notification.Builder builder = builder(context, message.getTitle(), message.getContent())
            .setContentIntent(PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // The ring is read as a file path, unlike the SDK, where ring_raw names a sound in the
        // app's raw resources.
        if (!TextUtils.isEmpty(message.getRing_raw())) {
            builder.setSound(Uri.fromFile(new File(message.getRing_raw())));
        }
        // Shown at once: the SDK can hold a local notification until a set date and time, and
        // nothing here schedules it.
        notificationManager(context).notify(id, builder.build());
        LOCAL_NOTIFICATIONS.add(id);
        return id;
    }

    public static void clearLocalNotifications(Context context) {
        for (int id : LOCAL_NOTIFICATIONS) {
            notificationManager(context).cancel(id);
        }
        LOCAL_NOTIFICATIONS.clear();
    }

    public static void cancelAllNotifaction(Context context) {
        notificationManager(context).cancelAll();
        LOCAL_NOTIFICATIONS.clear();
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName,
        boolean enableVibration, boolean enableLights, boolean enableSound, Uri sound) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(enableVibration);
        channel.enableLights(enableLights);
        if (!enableSound) {
            channel.setSound(null, null);
        } else if (sound != null) {
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        }
        notificationManager(context).createNotificationChannel(channel);
    }

    public static void onActivityStarted(Activity activity) {
        MtaActivityLifeCycle.started(activity);
    }

    public static void onActivityStoped(Activity activity) {
        MtaActivityLifeCycle.stopped(activity);
    }

    /**
     * Delivery of a pushed message, called by the push-server stand-in: pass-through text goes to
     * the receiver's onTextMessage; a notification is shown and reported as shown; in-app content
     * goes to InMsgManager when showing in-app messages is enabled.
     */
    public static void deliver(Context context, JSONObject message) {
        if (message.has("inMsg") && XGPushConfig.isShowInMsgEnabled(context)) {
            InMsgManager.show(context, new PushMessageManager(message, XGPushConfig.getAccessId(context)));
        }
        if ("notification".equals(message.optString("type"))) {
            showNotification(context, message);
        } else if ("text".equals(message.optString("type")) || !message.has("inMsg")) {
            XGPushBaseReceiver.send(context, XGPushBaseReceiver.TEXT_MESSAGE, 0, null, message.toString());
        }
    }

    private static void showNotification(Context context, JSONObject message) {
        watchShade(context);
        int id = nextNotificationId++;
        try {
            message.put("notificationId", id);
        } catch (org.json.JSONException ignored) {
            // a key that is a plain string cannot fail
        }
        Notification notification = builder(context, message.optString("title"), message.optString("content"))
            .setContentIntent(shadeIntent(context, id, NotificationAction.clicked, message))
            .setDeleteIntent(shadeIntent(context, id, NotificationAction.delete, message))
            .setAutoCancel(true)
            .build();
        notificationManager(context).notify(id, notification);
        XGPushBaseReceiver.send(context, XGPushBaseReceiver.NOTIFICATION_SHOWED, 0, null, message.toString());
    }

    private static PendingIntent shadeIntent(Context context, int id, NotificationAction action, JSONObject message) {
        Intent intent = new Intent(XGPushBaseReceiver.SHADE_ACTION).setPackage(context.getPackageName())
            .putExtra("actionType", action.getType()).putExtra("message", message.toString());
        return PendingIntent.getBroadcast(context, id * 2 + (int) action.getType(), intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The SDK's own receiver of taps on and dismissals of its notifications: it reports the action
     * and, for a tap, opens the activity the message names or the app's launcher activity.
     */
    private static synchronized void watchShade(Context context) {
        Context app = context.getApplicationContext();
        if (shadeOwner == app) {
            return;
        }
        shadeOwner = app;
        shade = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String message = intent.getStringExtra("message");
                long actionType = intent.getLongExtra("actionType", -1);
                XGPushBaseReceiver.send(c, XGPushBaseReceiver.NOTIFICATION_CLICKED, (int) actionType, null, message);
                if (actionType == NotificationAction.clicked.getType()) {
                    String activity = XGPushBaseReceiver.json(message).optString("activity");
                    Intent open = TextUtils.isEmpty(activity)
                        ? c.getPackageManager().getLaunchIntentForPackage(c.getPackageName())
                        : new Intent().setClassName(c.getPackageName(), activity);
                    if (open != null) {
                        c.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(XGPushBaseReceiver.SHADE_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(shade, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(shade, filter);
        }
    }

    private static Notification.Builder builder(Context context, String title, String content) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = notificationManager(context);
            if (manager.getNotificationChannel(DEFAULT_CHANNEL) == null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL, "default",
                    NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, DEFAULT_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(content);
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Map<String, String> toStringKeys(Map<Integer, String> map) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            out.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return out;
    }

    private static void operate(Context context, XGIOperateCallback callback, String kind, String operateName, Operation operation) {
        PushServer.Device device = PushServer.device(XGPushConfig.getToken(context));
        if (device == null) {
            answer(context, callback, kind, operateName, ERROR_UNREGISTERED, "not registered", null);
            return;
        }
        try {
            answer(context, callback, kind, operateName, 0, null, operation.apply(device));
        } catch (Exception e) {
            answer(context, callback, kind, operateName, ERROR_INPUT, e.getMessage(), null);
        }
    }

    /** Starts the app's declared subclass of XGRemoteService, where the SDK keeps its connection. */
    private static void startRemoteService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo service : info.services == null ? new ServiceInfo[0] : info.services) {
                if (XGRemoteService.class.isAssignableFrom(Class.forName(service.name))) {
                    context.startService(new Intent().setClassName(context, service.name));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // the app declares no service class that can be loaded: there is nothing to start
        }
    }

    /**
     * Answers the callback on the main looper, then sends the result to the app's receiver. A
     * failure carries the operation name as its data.
     */
    private static void answer(Context context, XGIOperateCallback callback, String kind, String operateName,
        int code, String msg, Object data) {
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                if (code == 0) {
                    callback.onSuccess(data, 0);
                } else {
                    callback.onFail(operateName, code, msg);
                }
            }
            XGPushBaseReceiver.send(app, kind, code, operateName, data == null ? null : data.toString());
        });
    }
}
