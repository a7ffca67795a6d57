// Stand-in for the old GCM client's com.google.android.gcm.GCMRegistrar: registration made and kept on the device, no push service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

/**
 * Registration with the push service, played on the device. {@link #register} makes a registration id (random,
 * the same one on later calls) and delivers it to the app the way the service would: a broadcast
 * {@value #ACTION_REGISTRATION} with extra {@value #EXTRA_REGISTRATION_ID}, addressed to the app's package,
 * which the app's GCMBroadcastReceiver passes to its GCMIntentService. {@link #getRegistrationId} is "" until
 * that service has handled it. A push message reaches the app as a broadcast {@value #ACTION_RECEIVE} to the
 * same receiver, its data in the extras.
 */
public final class GCMRegistrar {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFS_NAME = "gcm_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_DEVICE_ID = "device_id";

    private GCMRegistrar() {
    }

    /** The service needs API 8; the app runs from API 16, so every device passes. */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException when the app's manifest does not declare the permission
     * "&lt;package&gt;.permission.C2D_MESSAGE" or has no receiver, in the app's package, for
     * {@value #ACTION_RECEIVE} and {@value #ACTION_REGISTRATION}.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        String[] actions = {ACTION_RECEIVE, ACTION_REGISTRATION};
        for (String action : actions) {
            Intent probe = new Intent(action);
            probe.setPackage(packageName);
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(probe, 0);
            if (receivers.isEmpty()) {
                throw new IllegalStateException("No receiver allowed to receive " + action + " in " + packageName);
            }
        }
    }

    /** The id the app's GCMIntentService was given, or "" when it has none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** Registers the app for the given senders; the id arrives as a broadcast to the app's GCM receiver. */
    public static void register(Context context, String... senderIds) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(packageName);
        intent.addCategory(packageName);
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    /** Kept by GCMBaseIntentService when the registration reaches the app. */
    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
