package org.bravedex.service.utils;

import java.util.UUID;

/**
 * Access tokens handed out at login.
 */
public final class HashGenerationUtility {

    private HashGenerationUtility() {
    }

    /**
     * A fresh random token on each call.
     */
    public static String getAccessToken() {
        return UUID.randomUUID().toString();
    }
}
