package org.bravedex.repository.redis.repo;

import org.bravedex.client.redis.repo.JsonRedisRepository;
import org.bravedex.repository.redis.dto.AdminTokenRedisDto;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Repository;

/**
 * The admin user and password of each client source, under "ADMIN_TOKEN:" + source, put there by
 * operators.
 */
@Repository
public class AdminTokenRedisRepository extends JsonRedisRepository<AdminTokenRedisDto> {

    private static final String KEY_PREFIX = "ADMIN_TOKEN:";

    public AdminTokenRedisRepository(final RedisConnectionFactory connectionFactory) {
        super(connectionFactory, AdminTokenRedisDto.class);
    }

    public AdminTokenRedisDto getToken(final String source) {
        return redisTemplate.opsForValue().get(KEY_PREFIX + source);
    }
}
