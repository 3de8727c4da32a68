// Stand-in for the Crittercism crash-reporting library: its sender only writes what it is given to the log.
package com.crittercism.app;

import android.util.Log;

import org.json.JSONObject;

public class Crittercism {

    final Sender sender = new Sender();

    static class Sender {
        void send(JSONObject json) {
            Log.i("Crittercism", json.toString());
        }
    }
}
