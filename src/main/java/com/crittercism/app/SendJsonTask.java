package com.crittercism.app;

import org.json.JSONObject;

/**
 * A {@link Runnable} that passes a JSON object to the sender of a
 * {@link Crittercism} instance.
 */
final class SendJsonTask implements Runnable {
    /**
     * The sender is looked up when run() executes, not when the task is built.
     */
    final Crittercism crittercism;
    final JSONObject json;

    SendJsonTask(Crittercism crittercism, JSONObject json) {
        this.crittercism = crittercism;
        this.json = json;
    }

    @Override
    public final void run() {
        try {
            // Any exception from the sender ends here, so it never reaches the thread running this
            // task and no retry happens.
            this.crittercism.sender.send(this.json);
        } catch (Exception e) {
            // failures are silently ignored
        }
    }
}
