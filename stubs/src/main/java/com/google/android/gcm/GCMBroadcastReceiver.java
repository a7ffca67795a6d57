// Stand-in for the old GCM client's com.google.android.gcm.GCMBroadcastReceiver (hands GCM broadcasts to the app's GCMIntentService).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for {@value GCMRegistrar#ACTION_RECEIVE} and {@value GCMRegistrar#ACTION_REGISTRATION}.
 * Passes each intent, unchanged but addressed to the service "&lt;package&gt;.GCMIntentService", on with startService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
