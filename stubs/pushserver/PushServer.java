/*
 * Stand-in for the push service's server, which is not reachable here. It keeps, for the life of
 * the process, each registered device (by token) with its accounts, phone number, tags and
 * attributes, and delivers pushed messages to the app of a registered token through the push SDK
 * stand-in. The host also acts through it for the user's hand on the notification shade.
 */
package pushserver;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class PushServer {
    /** What the server keeps of one device of one app. */
    public static final class Device {
        public final String token;
        public final TreeMap<Integer, String> accounts = new TreeMap<>();
        public String phone;
        public final TreeSet<String> tags = new TreeSet<>();
        public final TreeMap<String, String> attributes = new TreeMap<>();
        Context app;
        boolean registered;

        Device(String token) {
            this.token = token;
        }
    }

    private static final Map<String, Device> DEVICES = new HashMap<>();

    private static long nextMsgId = 1;

    private PushServer() {
    }

    /**
     * Registers the app's device and gives its token: the same app and device always get the same
     * token.
     */
    public static synchronized String register(Context app, long accessId, String deviceId) {
        String token = sha1(accessId + "/" + app.getPackageName() + "/" + deviceId);
        Device device = DEVICES.computeIfAbsent(token, Device::new);
        device.app = app.getApplicationContext();
        device.registered = true;
        return token;
    }

    /** Stops delivering to the token; false when it was not registered. */
    public static synchronized boolean unregister(String token) {
        Device device = device(token);
        if (device == null) {
            return false;
        }
        device.registered = false;
        return true;
    }

    /** The registered device of that token, or null. */
    public static synchronized Device device(String token) {
        Device device = token == null ? null : DEVICES.get(token);
        return device != null && device.registered ? device : null;
    }

    /**
     * Delivers a message to the registered devices, or to the one its "token" names; a message
     * without "msgId" gets the server's next one. Returns the tokens it reached.
     */
    public static List<String> push(JSONObject message) throws Exception {
        List<Device> targets = new ArrayList<>();
        synchronized (PushServer.class) {
            if (!message.has("msgId")) {
                message.put("msgId", nextMsgId++);
            }
            for (Device device : DEVICES.values()) {
                if (device.registered && (!message.has("token") || device.token.equals(message.optString("token")))) {
                    targets.add(device);
                }
            }
        }
        List<String> reached = new ArrayList<>();
        for (Device device : targets) {
            XGPushManager.deliver(device.app, new JSONObject(message.toString()));
            reached.add(device.token);
        }
        return reached;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
