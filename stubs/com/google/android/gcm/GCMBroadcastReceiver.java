// Stand-in for the GCM client library's GCMBroadcastReceiver (gcm.jar), named in the manifest: a
// push service, not rebuilt here. A received push intent is passed on to the app's
// GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent servicio = new Intent(intent);
        servicio.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // No wake lock is held, unlike the library.
        context.startService(servicio);
    }
}
