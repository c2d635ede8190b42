package org.bravedex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.List;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.bravedex.client.dto.request.ForgotPasswordRequestDto;
import org.bravedex.client.dto.request.LoginRequestDto;
import org.bravedex.client.dto.response.LoginResponseDto;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;
import org.bravedex.repository.mysql.entity.User;
import org.bravedex.repository.mysql.entity.UserVerification;
import org.bravedex.repository.mysql.repo.UserVerificationMySQLRepository;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuthenticationServiceTest extends ServiceTestBase {

    @Autowired
    AuthenticationService authenticationService;

    @Autowired
    UserVerificationMySQLRepository userVerificationRepository;

    static LoginRequestDto login(final String username, final String password) {
        LoginRequestDto request = new LoginRequestDto();
        request.setUsername(username);
        request.setPassword(password);
        return request;
    }

    @Test
    void adminTokenMustMatchTheStoredPair() {
        String source = unique("client");
        redis.opsForValue().set("ADMIN_TOKEN:" + source, "{\"adminUser\":\"ops\",\"password\":\"s3cret\"}");

        assertTrue(authenticationService.isAuthenticated("ops", "s3cret", source));
        assertFalse(authenticationService.isAuthenticated("ops", "wrong", source));
    }

    @Test
    void loginByUsernameOrEmailAnswersWithTokenAndUserInfo() {
        User user = activeUser(List.of(2L), List.of(1L));

        for (String name : List.of(user.getUsername(), user.getEmail())) {
            LoginResponseDto response = authenticationService.authorize(login(name, "secret"));
            assertNotNull(response.getAccessToken());
            assertEquals(response.getAccessToken(), response.getUserInfo().getToken());
            assertEquals(user.getId(), response.getUserId());
            assertEquals(Set.of("MANAGER"), response.getUserInfo().getRoles());
            assertTrue(response.getUserInfo().getPermissions().contains("MANAGE_USERS"));
            assertEquals(Set.of("NORTH"), response.getUserInfo().getZones());
        }

        assertEquals(ResponseDtoCodeEnum.WRONG_PASSWORD.getCode(),
                authenticationService.authorize(login(user.getUsername(), "wrong")).getCode());
        assertEquals(ResponseDtoCodeEnum.INVALID_USER_ID.getCode(),
                authenticationService.authorize(login(unique("nobody"), "secret")).getCode());
    }

    @Test
    void forgotPasswordMailsResetLink() throws Exception {
        User user = activeUser(List.of(4L), List.of());
        ForgotPasswordRequestDto request = new ForgotPasswordRequestDto();
        request.setUsername(user.getUsername());

        authenticationService.forgotPassword(request);

        UserVerification verification = userVerificationRepository.findByEmail(user.getEmail());
        assertEquals(user.getId(), verification.getUserid());
        MimeMessage mail = GREEN_MAIL.getReceivedMessages()[0];
        assertEquals(user.getEmail(), mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains(baseUrl + "/resetpass?token=" + verification.getHashValue()));
    }
}
