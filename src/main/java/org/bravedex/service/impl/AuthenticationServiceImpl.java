/*
 * Authenticates two kinds of callers and starts password recovery. Client systems are checked
 * against an admin user and password stored in Redis for each source. End users log in by username
 * or email, which findUserByName routes to the matching active-user query. When the password hash
 * matches, getResponseDTO assembles the user's roles, permissions, zones and a fresh access token.
 * Forgot-password reuses or creates one UserVerification per email and passes it to the mail
 * service, which builds the reset link from its hash.
 */
package org.bravedex.service.impl;

import com.vyom.athena.base.dto.BaseResponseDTO;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.bravedex.client.dto.request.ForgotPasswordRequestDto;
import org.bravedex.client.dto.request.LoginRequestDto;
import org.bravedex.client.dto.response.LoginResponseDto;
import org.bravedex.client.dto.response.UserDetailsDto;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;
import org.bravedex.common.exceptions.OmsException;
import org.bravedex.repository.mysql.entity.Permission;
import org.bravedex.repository.mysql.entity.Role;
import org.bravedex.repository.mysql.entity.User;
import org.bravedex.repository.mysql.entity.UserVerification;
import org.bravedex.repository.mysql.entity.Zone;
import org.bravedex.repository.mysql.repo.UserMySQLRepository;
import org.bravedex.repository.mysql.repo.UserVerificationMySQLRepository;
import org.bravedex.repository.redis.dto.AdminTokenRedisDto;
import org.bravedex.repository.redis.repo.AdminTokenRedisRepository;
import org.bravedex.service.AuthenticationService;
import org.bravedex.service.UserMailService;
import org.bravedex.service.utils.HashGenerationUtility;
import org.bravedex.service.utils.PasswordHashService;
import org.bravedex.service.utils.RandomStringService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationServiceImpl implements AuthenticationService {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationServiceImpl.class);

    /**
     * Used by isEmail to decide whether a login name is an email. It accepts a local part of
     * letters, digits, _, - or + with optional dot-separated segments, then an @, then a domain
     * whose last label has at least two letters. The ^ and $ anchors force the whole string to
     * match.
     */
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    @Autowired
    private UserMySQLRepository userMySQLRepository;

    @Autowired
    private AdminTokenRedisRepository adminTokenRedisRepository;

    @Autowired
    private UserVerificationMySQLRepository userVerificationMySQLRepository;

    @Autowired
    private UserMailService userMailService;

    @Override
    public Boolean isAuthenticated(String user, String password, String source) {
        Boolean isAuthenticated = false;
        // The Redis record keyed by the calling source holds the expected admin user and password.
        // Both must match for the result to become true; a mismatch in either leaves it false.
        AdminTokenRedisDto adminTokenRedisDto = adminTokenRedisRepository.getToken(source);
        // StringUtils.equals compares the values without throwing when an argument is null.
        if (StringUtils.equals(password, adminTokenRedisDto.getPassword())
                && StringUtils.equals(user, adminTokenRedisDto.getAdminUser())) {
            log.info("admin token and user {} exists for client {} ", user, source);
            isAuthenticated = true;
        }
        return isAuthenticated;
    }

    @Override
    public LoginResponseDto authorize(LoginRequestDto loginRequestDto) {

        // The lookup returns only active users, so an inactive account gets the same not-found
        // response as a missing one.
        User user = findUserByName(loginRequestDto.getUsername());
        if (user == null) {
            log.info("User not found for given username {}", loginRequestDto.getUsername());
            return getErrorResponseDto(ResponseDtoCodeEnum.INVALID_USER_ID, "User not found !");
        }
        // The submitted password is hashed and compared with the stored value, so the stored
        // column holds hashes. Unlike forgotPassword, both failure paths here return a coded
        // response instead of throwing.
        String password = PasswordHashService.passwordHash(loginRequestDto.getPassword());
        if (password != null && password.equals(user.getPassword())) {
            return getResponseDTO(user);
        }
        log.info("Wrong password for given user {}", loginRequestDto.getUsername());
        return getErrorResponseDto(ResponseDtoCodeEnum.WRONG_PASSWORD, "Wrong password !");


    }

    /**
     * Any exception, including one thrown while sending the mail, rolls back the verification row
     * saved below, so a failed request leaves no new row.
     */
    @Transactional(rollbackOn = Exception.class)
    @Override
    public BaseResponseDTO forgotPassword(ForgotPasswordRequestDto forgotPasswordRequestDto)
            throws OmsException {


        User user = findUserByName(forgotPasswordRequestDto.getUsername());
        if (user == null) {
            log.info("USer not found with given username {}", forgotPasswordRequestDto.getUsername());
            throw new OmsException(ResponseDtoCodeEnum.INVALID_USER_ID, "User not found !");
        }



        if (!user.isActive()) {
            log.info("User found but not active");
            throw new OmsException(ResponseDtoCodeEnum.VALIDATION_ERROR, "User is not active !");
        }
        // Each email reuses a single verification, so repeated requests send the same hash. A new
        // 20-character random hash is created only when no verification exists yet.
        UserVerification userVerification = userVerificationMySQLRepository
                .findByEmail(user.getEmail());
        if (userVerification == null) {
            userVerification = new UserVerification();
            String hash = RandomStringService.getHashString(20);
            userVerification.setHashValue(hash);
            userVerification.setEmail(user.getEmail());
            userVerification.setUserid(user.getId());
            userVerificationMySQLRepository.save(userVerification);
        }
        return userMailService.sendForgotPasswordMail(userVerification);
    }

    /**
     * Picks the email query or the username query depending on the pattern. Both request only
     * active users, so a null result covers unknown and inactive accounts alike.
     */
    private User findUserByName(String username) {
        if (isEmail(username)) {
            return userMySQLRepository.findByEmailAndIsActive(username, true);
        }
        return userMySQLRepository.findByUsernameAndIsActive(username, true);

    }

    private LoginResponseDto getErrorResponseDto(ResponseDtoCodeEnum codeEnum, String msg) {
        LoginResponseDto loginResponseDto = new LoginResponseDto();
        loginResponseDto.setCode(codeEnum.getCode());
        loginResponseDto.setMessage(msg);
        return loginResponseDto;
    }

    /**
     * Roles and permissions are gathered into sets, so a permission granted by two roles appears
     * once. For example, role A with {VIEW, EDIT} and role B with {VIEW} give the permissions
     * {VIEW, EDIT}. The same freshly generated token is placed both on the response and inside the
     * user details.
     */
    private LoginResponseDto getResponseDTO(User user) {
        LoginResponseDto loginResponseDto = new LoginResponseDto();
        Set<String> userRoles = new HashSet<>();
        Set<String> userPermissions = new HashSet<>();
        Set<String> userZones = new HashSet<>();
        String token = HashGenerationUtility.getAccessToken();
        UserDetailsDto userDetailsDto = new UserDetailsDto();
        userDetailsDto.setEmail(user.getEmail());
        userDetailsDto.setFirstName(user.getFirstName());
        userDetailsDto.setLastName(user.getLastName());
        userDetailsDto.setPhoneNumber(user.getPhoneNumber());
        userDetailsDto.setUsername(user.getUsername());
        for (Role role : user.getRoles()) {
            userRoles.add(role.getName());
            for (Permission permission : role.getPermissions()) {
                userPermissions.add(permission.getName());
            }
        }
        for (Zone zone : user.getZones()) {
            userZones.add(zone.getName());
        }
        userDetailsDto.setRoles(userRoles);
        userDetailsDto.setPermissions(userPermissions);
        userDetailsDto.setZones(userZones);
        userDetailsDto.setToken(token);
        loginResponseDto.setAccessToken(token);
        loginResponseDto.setUserInfo(userDetailsDto);
        loginResponseDto.setUserId(user.getId());
        return loginResponseDto;
    }

    /**
     * The pattern is compiled on every call. Because the pattern is anchored, find succeeds only
     * when the entire text is an email.
     */
    private boolean isEmail(String text) {
        Pattern p = Pattern.compile(EMAIL_PATTERN);
        Matcher m = p.matcher(text);
        return m.find();
    }

}
