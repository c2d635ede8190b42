package org.bravedex.client.redis.repo;

import org.bravedex.client.dto.response.UserDetailsDto;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Repository;

/**
 * The details of a logged-in user, under "USER_DETAILS:" + accessToken. A null token, that of a user
 * who never logged in, has no entry.
 */
@Repository
public class ClientUserDetailsRedisRepository extends JsonRedisRepository<UserDetailsDto> {

    private static final String KEY_PREFIX = "USER_DETAILS:";

    public ClientUserDetailsRedisRepository(final RedisConnectionFactory connectionFactory) {
        super(connectionFactory, UserDetailsDto.class);
    }

    public UserDetailsDto getInfo(final String accessToken) {
        return accessToken == null ? null : redisTemplate.opsForValue().get(KEY_PREFIX + accessToken);
    }

    public void setInfo(final String accessToken, final UserDetailsDto userDetailsDto) {
        redisTemplate.opsForValue().set(KEY_PREFIX + accessToken, userDetailsDto);
    }

    public void deleteKey(final String accessToken) {
        if (accessToken != null) {
            redisTemplate.delete(KEY_PREFIX + accessToken);
        }
    }
}
