package org.bravedex.service.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import lombok.extern.slf4j.Slf4j;

/**
 * Hashes passwords the same way every time, so a login compares the hash of what was typed with the
 * stored one.
 */
@Slf4j
public final class PasswordHashService {

    private PasswordHashService() {
    }

    /**
     * The SHA-256 digest of the password in hex, or null where the digest cannot be made.
     */
    public static String passwordHash(final String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            log.error("Password digest unavailable", e);
            return null;
        }
    }
}
