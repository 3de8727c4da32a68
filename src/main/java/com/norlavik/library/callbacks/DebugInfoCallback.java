package com.norlavik.library.callbacks;

import com.norlavik.library.model.DebugInfo;

/**
 * Receives the service's debug information.
 */
public interface DebugInfoCallback {
    /**
     * Gets a DebugInfo that carries no values, so there is nothing to read from it.
     */
    void setDebugInfo(DebugInfo debugInfo);
}
