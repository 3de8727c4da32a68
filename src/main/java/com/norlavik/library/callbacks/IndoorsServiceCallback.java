package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsException;

/**
 * Told when the client is registered at the service, or why it is not (e.g. a refused licence).
 */
public interface IndoorsServiceCallback {
    /**
     * Called once the service has accepted the client's registration.
     */
    void connected();

    /**
     * Carries the reason the client is not registered, such as a refused licence.
     */
    void onError(IndoorsException exception);
}
