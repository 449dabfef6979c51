/*
 * Stand-in for the Xiaomi push SDK's client (the SDK and its push service are not served here).
 * registerPush computes a regId from the app id and the device and reports it, as the "register"
 * command, to the app's PushMessageReceiver; enablePush/disablePush keep the on/off state; a run
 * delivers a notification with deliverMessage (arrived) and clickMessage (tapped), which reach the
 * receiver only while push is registered and on.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    /** The action the app's receiver declares in the manifest. */
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** Result code of a register call with an empty app id or key. */
    static final long ERROR_INVALID_APP = 70000001L;

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ENABLED = "enabled";

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        MiPushCommandMessage result;
        if (isEmpty(appId) || isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, ERROR_INVALID_APP, "invalid appId or appKey", null);
        } else {
            String regId = computeRegId(app, appId);
            prefs(app).edit().putString(KEY_REG_ID, regId).apply();
            result = new MiPushCommandMessage(COMMAND_REGISTER, 0L, null, Collections.singletonList(regId));
        }
        Logger.log("register " + appId + ": " + result);
        send(app, PushMessageReceiver.TYPE_COMMAND, result);
    }

    public static void enablePush(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, true).apply();
        Logger.log("enablePush");
    }

    public static void disablePush(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, false).apply();
        Logger.log("disablePush");
    }

    /** The regId of the last successful registration, or null. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    /**
     * A notification message arrives on the device. Returns false (nothing delivered) while push
     * is off or not registered.
     */
    public static boolean deliverMessage(Context context, MiPushMessage message) {
        return sendMessage(context, PushMessageReceiver.TYPE_ARRIVED, message);
    }

    /** The user taps a notification message. Same conditions as deliverMessage. */
    public static boolean clickMessage(Context context, MiPushMessage message) {
        return sendMessage(context, PushMessageReceiver.TYPE_CLICKED, message);
    }

    private static boolean sendMessage(Context context, String type, MiPushMessage message) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = prefs(app);
        if (prefs.getString(KEY_REG_ID, null) == null || !prefs.getBoolean(KEY_ENABLED, true)) {
            Logger.log("message dropped (push off or not registered): " + message);
            return false;
        }
        Logger.log(type + ": " + message);
        send(app, type, message);
        return true;
    }

    private static void send(Context app, String type, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        app.sendBroadcast(intent);
    }

    /** Same app on the same device gives the same regId. */
    private static String computeRegId(Context app, String appId) {
        String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = appId + "|" + app.getPackageName() + "|" + (device != null ? device : Build.FINGERPRINT);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
