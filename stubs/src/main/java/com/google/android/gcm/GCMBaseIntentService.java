// Stand-in for the old GCM client's com.google.android.gcm.GCMBaseIntentService (the app's GCM service base).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The base of the app's GCMIntentService. Handles, on its worker thread, what GCMBroadcastReceiver passes on:
 * a registration (extra "registration_id": kept for GCMRegistrar.getRegistrationId, then onRegistered;
 * extra "unregistered": forgotten, then onUnregistered; extra "error": onError) and a message (onMessage with
 * the intent as it was broadcast).
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + join(senderIds));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null && registrationId.length() > 0) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                onRegistered(this, registrationId);
            } else if (unregistered != null) {
                String old = GCMRegistrar.getRegistrationId(this);
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(this, old);
            } else if (error != null) {
                onError(this, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        }
    }

    /** A push message: the broadcast intent, its data in the extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registration failed. */
    protected abstract void onError(Context context, String errorId);

    /** The app now has this registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** The registration id is no longer valid. */
    protected abstract void onUnregistered(Context context, String registrationId);

    private static String join(String[] ids) {
        if (ids == null || ids.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }
}
