/*
 * Tests AuthenticationService's two checks: an admin pair read from Redis for a client source, and
 * user login by username or email. The login user comes from activeUser in ServiceTestBase with
 * role id 2 and zone id 1, which the assertions read back as MANAGER and NORTH, and password
 * secret. Failed logins are checked as error codes on the response rather than as exceptions.
 */
package org.bravedex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bravedex.client.dto.request.LoginRequestDto;
import org.bravedex.client.dto.response.LoginResponseDto;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;
import org.bravedex.repository.mysql.entity.User;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuthenticationServiceTest extends ServiceTestBase {

    @Autowired
    AuthenticationService authenticationService;

    static LoginRequestDto login(final String username, final String password) {
        LoginRequestDto request = new LoginRequestDto();
        request.setUsername(username);
        request.setPassword(password);
        return request;
    }

    @Test
    void adminTokenMustMatchTheStoredPair() {
        String source = unique("client");
        // Written as the JSON AdminTokenRedisRepository reads, under the same ADMIN_TOKEN: prefix.
        redis.opsForValue().set("ADMIN_TOKEN:" + source, "{\"adminUser\":\"ops\",\"password\":\"s3cret\"}");

        assertTrue(authenticationService.isAuthenticated("ops", "s3cret", source));
        // The same user with another password fails, so both fields must match.
        assertFalse(authenticationService.isAuthenticated("ops", "wrong", source));
    }

    @Test
    void loginByUsernameOrEmailAnswersWithTokenAndUserInfo() {
        User user = activeUser(List.of(2L), List.of(1L));

        // Both the username and the email must log in and resolve to the same user.
        for (String name : List.of(user.getUsername(), user.getEmail())) {
            LoginResponseDto response = authenticationService.authorize(login(name, "secret"));
            assertNotNull(response.getAccessToken());
            // The token inside userInfo equals the returned access token.
            assertEquals(response.getAccessToken(), response.getUserInfo().getToken());
            assertEquals(user.getId(), response.getUserId());
            assertEquals(Set.of("MANAGER"), response.getUserInfo().getRoles());
            assertTrue(response.getUserInfo().getPermissions().contains("MANAGE_USERS"));
            assertEquals(Set.of("NORTH"), response.getUserInfo().getZones());
        }

        // A wrong password answers with code 1008 and an unknown name with 1005, each on a
        // returned response.
        assertEquals(ResponseDtoCodeEnum.WRONG_PASSWORD.getCode(),
                authenticationService.authorize(login(user.getUsername(), "wrong")).getCode());
        assertEquals(ResponseDtoCodeEnum.INVALID_USER_ID.getCode(),
                authenticationService.authorize(login(unique("nobody"), "secret")).getCode());
    }

}
