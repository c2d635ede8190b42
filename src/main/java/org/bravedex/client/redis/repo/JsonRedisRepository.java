/*
 * Gives each subclass its own RedisTemplate that stores keys as plain strings and values of one
 * type as JSON.
 */
package org.bravedex.client.redis.repo;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * Base of the Redis repositories that keep values of one type as JSON under string keys.
 */
public abstract class JsonRedisRepository<T> {

    /**
     * Created per instance rather than injected, so each subclass gets a template bound to its own
     * value type.
     */
    protected final RedisTemplate<String, T> redisTemplate = new RedisTemplate<>();

    protected JsonRedisRepository(final RedisConnectionFactory connectionFactory, final Class<T> type) {
        redisTemplate.setConnectionFactory(connectionFactory);
        redisTemplate.setKeySerializer(RedisSerializer.string());
        redisTemplate.setValueSerializer(new Jackson2JsonRedisSerializer<>(type));
        // Must run last: the template is not a Spring bean, so nothing else initializes it, and
        // using it uninitialized fails.
        redisTemplate.afterPropertiesSet();
    }
}
