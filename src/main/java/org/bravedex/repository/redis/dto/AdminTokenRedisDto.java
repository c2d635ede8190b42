/*
 * The admin user and password pair stored for one client source.
 */
package org.bravedex.repository.redis.dto;

import lombok.Data;

@Data
public class AdminTokenRedisDto {

    private String adminUser;
    private String password;
}
