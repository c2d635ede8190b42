package org.bravedex.client.redis.repo;

import java.util.Set;

import org.bravedex.client.dto.response.UserRoleSetDto;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Repository;

/**
 * The cached include and exclude roles of each API path, under "DYNAMIC_ROLE:" + apiPath.
 */
@Repository
public class DynamicUserRoleRedisRepository extends JsonRedisRepository<UserRoleSetDto> {

    private static final String KEY_PREFIX = "DYNAMIC_ROLE:";

    public DynamicUserRoleRedisRepository(final RedisConnectionFactory connectionFactory) {
        super(connectionFactory, UserRoleSetDto.class);
    }

    public void setInfo(final String apiPath, final UserRoleSetDto userRoleSetDto) {
        redisTemplate.opsForValue().set(KEY_PREFIX + apiPath, userRoleSetDto);
    }

    public void deleteKey(final String apiPath) {
        redisTemplate.delete(KEY_PREFIX + apiPath);
    }

    /**
     * The whole Redis keys of this store's entries, as deleteAllKey takes them.
     */
    public Set<String> getAllKeys() {
        return redisTemplate.keys(KEY_PREFIX + "*");
    }

    public void deleteAllKey(final Set<String> keys) {
        redisTemplate.delete(keys);
    }
}
