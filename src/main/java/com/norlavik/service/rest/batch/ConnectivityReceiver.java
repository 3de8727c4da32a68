/*
 * Reacts to connectivity broadcasts by starting RestBatchService once a network reports CONNECTED,
 * so queued requests get flushed when a connection returns. setReceiverEnabled switches this
 * receiver's manifest component on or off, which lets the service listen only while requests
 * remain unsent.
 */
package com.norlavik.service.rest.batch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;

public class ConnectivityReceiver extends BroadcastReceiver {

    public final static void setReceiverEnabled(Context context, boolean enabled) {
        int state = enabled?PackageManager.COMPONENT_ENABLED_STATE_ENABLED:PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName name = new ComponentName(context, ConnectivityReceiver.class);
        // DONT_KILL_APP changes the component state without stopping the running app.
        context.getPackageManager().setComponentEnabledSetting(name,state, PackageManager.DONT_KILL_APP);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras carry no NetworkInfo, so they are ignored.
        if (extras != null) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null && networkInfo.getState() == State.CONNECTED) {
                context.startService(new Intent(context, RestBatchService.class));
            }
        }
    }
}
