/*
 * Runs the user service against the real context: invitation and registration by mailed hash,
 * password reset, adding SSO users, listing, details, updates and deactivation. Each test builds
 * its own users and invitations with unique names, then reads the results back through the
 * service, the repositories, the in-JVM mail server and Redis. Mails are picked up from
 * GREEN_MAIL, and the verification hash is compared with the link in the mail body. The expected
 * names show how the seeded data is set up: role 2 is MANAGER, role 3 is OPERATOR with EDIT_ORDERS
 * and VIEW_ORDERS, and zones 1 to 4 are NORTH, SOUTH, EAST and WEST.
 */
package org.bravedex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.bravedex.client.dto.request.CreateUserRequestDto;
import org.bravedex.client.dto.request.ForgotPasswordRequestDto;
import org.bravedex.client.dto.request.RegisterUserRequestDto;
import org.bravedex.client.dto.request.ResetPasswordRequestDto;
import org.bravedex.client.dto.request.UpdateUserRequestDto;
import org.bravedex.client.dto.response.UserDetailsDto;
import org.bravedex.client.dto.response.UserListDto;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;
import org.bravedex.common.exceptions.OmsException;
import org.bravedex.repository.mysql.entity.User;
import org.bravedex.repository.mysql.entity.UserVerification;
import org.bravedex.repository.mysql.repo.UserVerificationMySQLRepository;
import org.bravedex.service.utils.PasswordHashService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserServiceTest extends ServiceTestBase {

    @Autowired
    UserService userService;

    @Autowired
    AuthenticationService authenticationService;

    @Autowired
    UserVerificationMySQLRepository userVerificationRepository;

    @Autowired
    ObjectMapper objectMapper;

    /**
     * Builds an invitation request for one email, turning the varargs role ids into the request's
     * role list.
     */
    private static CreateUserRequestDto invite(final String email, final Long... roleIds) {
        CreateUserRequestDto request = new CreateUserRequestDto();
        request.setEmail(email);
        request.setRoles(List.of(roleIds));
        return request;
    }

    /**
     * Collects the listed emails into a set, so the checks test membership regardless of order.
     */
    private static Set<String> emails(final UserListDto users) {
        return users.getUsers().stream().map(UserDetailsDto::getEmail).collect(Collectors.toSet());
    }

    @Test
    void invitedUserRegistersByMailedHashAndLogsIn() throws Exception {
        String email = unique("invitee") + "@freight-ops.example";
        UserVerification verification = userService.addUser(invite(email, 3L));
        userService.sendUserRegistrationMail(verification);

        // Index 0 takes the first mail the server holds. This assumes no other mail reached it
        // earlier in this test.
        MimeMessage mail = GREEN_MAIL.getReceivedMessages()[0];
        assertEquals(email, mail.getAllRecipients()[0].toString());
        // The mailed link must carry the same hash that the returned verification holds.
        assertTrue(GreenMailUtil.getBody(mail).contains(baseUrl + "/register?token=" + verification.getHashValue()));

        RegisterUserRequestDto register = new RegisterUserRequestDto();
        register.setHash(verification.getHashValue());
        register.setFirstName("Meera");
        register.setLastName("Iyer");
        register.setPhoneNumber(unique("9"));
        register.setUsername(unique("meera"));
        register.setPassword("pa55word");
        userService.registerUser(register);

        User user = userRepository.findByEmail(email);
        assertTrue(user.isActive());
        // The stored password must equal the hash of the chosen password, so registration hashes
        // it the same way PasswordHashService does.
        assertEquals(PasswordHashService.passwordHash("pa55word"), user.getPassword());
        // Logging in with the new username and password must resolve to the registered user's id.
        assertEquals(user.getId(), authenticationService.authorize(AuthenticationServiceTest.login(register.getUsername(), "pa55word")).getUserId());
        // Sending the same registration again must fail, so a hash can be used to register only
        // once.
        assertThrows(OmsException.class, () -> userService.registerUser(register));
    }

    @Test
    void addUserRefusesActiveEmailAndUnknownRole() {
        User active = activeUser(List.of(4L), List.of());
        // An email that already belongs to an active user is refused with USER_ALREADY_EXITS, the
        // enum name as it stands.
        OmsException taken = assertThrows(OmsException.class, () -> userService.addUser(invite(active.getEmail(), 4L)));
        assertEquals(ResponseDtoCodeEnum.USER_ALREADY_EXITS, taken.getCode());
        // Role id -1 matches no seeded role, so the invitation is refused with INVALID_ROLE_ID.
        OmsException unknownRole = assertThrows(OmsException.class,
                () -> userService.addUser(invite(unique("new") + "@freight-ops.example", -1L)));
        assertEquals(ResponseDtoCodeEnum.INVALID_ROLE_ID, unknownRole.getCode());
    }

    @Test
    void forgotPasswordMailsResetLinkWhoseHashResetsThePasswordOnce() throws Exception {
        User user = activeUser(List.of(4L), List.of());
        ForgotPasswordRequestDto forgot = new ForgotPasswordRequestDto();
        forgot.setUsername(user.getUsername());
        authenticationService.forgotPassword(forgot);

        // The reset request stores a verification row for the user's email that is linked to the
        // user's id.
        UserVerification verification = userVerificationRepository.findByEmail(user.getEmail());
        assertEquals(user.getId(), verification.getUserid());
        MimeMessage mail = GREEN_MAIL.getReceivedMessages()[0];
        assertEquals(user.getEmail(), mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains(baseUrl + "/resetpass?token=" + verification.getHashValue()));

        ResetPasswordRequestDto reset = new ResetPasswordRequestDto();
        reset.setHash(verification.getHashValue());
        reset.setPassword("n3w-pass");
        userService.resetPassword(reset);

        // The login here uses the email rather than the username, and must succeed with the new
        // password.
        assertEquals(user.getId(), authenticationService.authorize(AuthenticationServiceTest.login(user.getEmail(), "n3w-pass")).getUserId());
        // Reusing the same hash is refused with VALIDATION_ERROR, so a reset hash works once only.
        OmsException used = assertThrows(OmsException.class, () -> userService.resetPassword(reset));
        assertEquals(ResponseDtoCodeEnum.VALIDATION_ERROR, used.getCode());
    }

    @Test
    void ssoUserTakesNameAndPhoneFromTheSso() throws Exception {
        String ssoEmail = "asha.rao@freight-ops.example";
        Optional.ofNullable(userRepository.findByEmail(ssoEmail)).ifPresent(userRepository::delete);
        userService.addSsoUser(invite(ssoEmail, 2L));
        UserDetailsDto details = userService.getUserDetails(ssoEmail);
        // First name, last name and phone are expected to come from the SSO record for this email,
        // not from the request.
        assertEquals(List.of("Asha", "Rao", "9876500001"), List.of(details.getFirstName(), details.getLastName(), details.getPhoneNumber()));
        assertEquals(Set.of("MANAGER"), details.getRoles());

        String unknownEmail = unique("not-in-sso") + "@freight-ops.example";
        userService.addSsoUser(invite(unknownEmail, 2L));
        // An email the SSO does not know still yields a user, but with no first name.
        assertNull(userService.getUserDetails(unknownEmail).getFirstName());
    }

    @Test
    void listsUsersByRoleInvitedAndRoleZoneLists() throws Exception {
        User operatorNorth = activeUser(List.of(3L), List.of(1L));
        User viewerSouth = activeUser(List.of(4L), List.of(2L));
        User adminEast = activeUser(List.of(1L), List.of(3L));
        String invitee = unique("pending") + "@freight-ops.example";
        userService.addUser(invite(invitee, 4L));

        // Filtering on OPERATOR should return only users holding that role. The invitee is
        // excluded because the second argument is false.
        Set<String> operators = emails(userService.listUsers("OPERATOR", false));
        assertTrue(operators.contains(operatorNorth.getEmail()));
        assertFalse(operators.contains(viewerSouth.getEmail()) || operators.contains(invitee));
        // With true and no role filter, the list holds pending invitations such as the invitee,
        // and not active users.
        Set<String> invited = emails(userService.listUsers(null, true));
        assertTrue(invited.contains(invitee));
        assertFalse(invited.contains(operatorNorth.getEmail()));

        // The comma-separated names carry spaces, which must be ignored. A user has to match both
        // a listed role and a listed zone. operatorNorth (OPERATOR, NORTH) qualifies; viewerSouth
        // has SOUTH but role 4, which is not listed; adminEast has ADMIN but zone EAST, which is
        // not listed.
        Set<String> specific = emails(userService.listUsersRoleZoneSpecific(" OPERATOR , ADMIN ", "NORTH,SOUTH", false));
        assertTrue(specific.contains(operatorNorth.getEmail()));
        assertFalse(specific.contains(viewerSouth.getEmail()) || specific.contains(adminEast.getEmail()));
    }

    @Test
    void detailsByIdAndEmailOfActiveUsersOnly() throws Exception {
        User user = activeUser(List.of(3L), List.of(4L));
        UserDetailsDto byId = userService.getUserDetails(user.getId());
        assertEquals(user.getEmail(), byId.getEmail());
        // The permissions come from role 3 and the zone name from zone 4.
        assertEquals(Set.of("EDIT_ORDERS", "VIEW_ORDERS"), byId.getPermissions());
        assertEquals(Set.of("WEST"), byId.getZones());
        assertEquals(user.getId(), userService.getUserDetails(user.getEmail()).getId());

        // After deletion, lookup by id fails with VALIDATION_ERROR while lookup by email fails
        // with INVALID_EMAIL, so the two lookups report different codes.
        userService.deleteUser(user.getId());
        assertEquals(ResponseDtoCodeEnum.VALIDATION_ERROR,
                assertThrows(OmsException.class, () -> userService.getUserDetails(user.getId())).getCode());
        assertEquals(ResponseDtoCodeEnum.INVALID_EMAIL,
                assertThrows(OmsException.class, () -> userService.getUserDetails(user.getEmail())).getCode());
    }

    @Test
    void updateUserChangesRolesAndZonesAndPatchesTheCachedCopy() throws Exception {
        User user = activeUser(List.of(4L), List.of(1L));
        String token = unique("token");
        // These two keys imitate a logged-in session: USER_TOKEN:email holds the token, and
        // USER_DETAILS:token holds the details as JSON.
        redis.opsForValue().set("USER_TOKEN:" + user.getEmail(), token);
        redis.opsForValue().set("USER_DETAILS:" + token, objectMapper.writeValueAsString(userService.getUserDetails(user.getId())));
        UpdateUserRequestDto update = new UpdateUserRequestDto();
        update.setRoleIds(List.of(3L));
        update.setZoneIds(List.of(2L, 3L));

        // Role 4 is replaced by role 3, and zone 1 by zones 2 and 3.
        userService.updateUser(user.getId(), update);

        UserDetailsDto stored = userService.getUserDetails(user.getId());
        UserDetailsDto cached = objectMapper.readValue(redis.opsForValue().get("USER_DETAILS:" + token), UserDetailsDto.class);
        // Both the database copy and the cached JSON must show OPERATOR, its two permissions, and
        // SOUTH and EAST.
        for (UserDetailsDto details : List.of(stored, cached)) {
            assertEquals(Set.of("OPERATOR"), details.getRoles());
            assertEquals(Set.of("EDIT_ORDERS", "VIEW_ORDERS"), details.getPermissions());
            assertEquals(Set.of("SOUTH", "EAST"), details.getZones());
        }
        // The role list still holds 3, so only the unknown zone id -1 causes the INVALID_ZONE_ID
        // failure.
        update.setZoneIds(List.of(-1L));
        assertEquals(ResponseDtoCodeEnum.INVALID_ZONE_ID,
                assertThrows(OmsException.class, () -> userService.updateUser(user.getId(), update)).getCode());
    }

    @Test
    void deleteUserDeactivatesAndDropsTheCachedCopy() throws Exception {
        User loggedIn = activeUser(List.of(4L), List.of());
        String token = unique("token");
        redis.opsForValue().set("USER_TOKEN:" + loggedIn.getEmail(), token);
        // The cached value's content does not matter here; only whether the key survives.
        redis.opsForValue().set("USER_DETAILS:" + token, "{}");
        // This user has no session keys in Redis, so deletion must also work when nothing is
        // cached.
        User neverLoggedIn = activeUser(List.of(4L), List.of());

        userService.deleteUser(loggedIn.getId());
        userService.deleteUser(neverLoggedIn.getId());

        // Deletion keeps the row and clears its active flag.
        assertFalse(userRepository.findById(loggedIn.getId()).orElseThrow().isActive());
        assertFalse(userRepository.findById(neverLoggedIn.getId()).orElseThrow().isActive());
        assertNull(redis.opsForValue().get("USER_DETAILS:" + token));
        // Deleting a user who is already inactive must fail.
        assertThrows(OmsException.class, () -> userService.deleteUser(loggedIn.getId()));
    }
}
