// Stand-in for the old GCM client's com.google.android.gcm.GCMBaseIntentService (the app's GCM service base).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The base of the app's GCMIntentService. Handles, on its worker thread, what GCMBroadcastReceiver passes on:
 * a registration (extra "registration_id": kept for GCMRegistrar.getRegistrationId, then onRegistered) and a
 * message (onMessage with the intent as it was broadcast). The stand-in's registration never fails and is
 * never withdrawn, so onError and onUnregistered are not called.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            GCMRegistrar.setRegistrationId(this, registrationId);
            onRegistered(this, registrationId);
        } else {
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
}
