// Stand-in for the BugSense crash-reporting service: starting a session does nothing, no report leaves the device.
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
