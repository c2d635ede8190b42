package org.bravedex.service.utils;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * Random strings for the hashes in invite and password-reset links.
 */
public final class RandomStringService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomStringService() {
    }

    public static String getHashString(final int length) {
        return RandomStringUtils.random(length, 0, 0, true, true, null, RANDOM);
    }
}
