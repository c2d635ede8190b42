package org.bravedex.client.redis.repo;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Repository;

/**
 * A user's current access token, as plain text under "USER_TOKEN:" + email.
 */
@Repository
public class UserAccessTokenRedisRepository {

    private static final String KEY_PREFIX = "USER_TOKEN:";

    private final StringRedisTemplate stringRedisTemplate;

    public UserAccessTokenRedisRepository(final StringRedisTemplate stringRedisTemplate) {
        this.stringRedisTemplate = stringRedisTemplate;
    }

    /**
     * Null when the user has no token.
     */
    public String getAccessToken(final String email) {
        return stringRedisTemplate.opsForValue().get(KEY_PREFIX + email);
    }
}
