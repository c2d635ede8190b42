/*
 * Manages user accounts stored in MySQL and the per-session user details cached in Redis. addUser
 * invites a user by creating or reusing an inactive User with roles and storing a UserVerification
 * hash for it. registerUser and resetPassword look that hash up, write a hashed password and
 * delete the record, so each hash completes one action. addSsoUser skips the hash step and
 * activates the user at once, filling the profile from the SSO service. Lookups, listings and
 * updates build UserDetailsDto through constructUserDetail, and deleteUser and updateUser also
 * find cached details through the access token stored for the user's email, then delete or refresh
 * them.
 */
package org.bravedex.service.impl;

import com.vyom.athena.base.dto.BaseResponseDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.bravedex.client.dto.request.CreateUserRequestDto;
import org.bravedex.client.dto.request.RegisterUserRequestDto;
import org.bravedex.client.dto.request.ResetPasswordRequestDto;
import org.bravedex.client.dto.request.UpdateUserRequestDto;
import org.bravedex.client.dto.response.UserDetailsDto;
import org.bravedex.client.dto.response.UserListDto;
import org.bravedex.client.redis.repo.ClientUserDetailsRedisRepository;
import org.bravedex.client.redis.repo.UserAccessTokenRedisRepository;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;
import org.bravedex.common.exceptions.OmsException;
import org.bravedex.external.service.SsoExternalService;
import org.bravedex.external.service.dto.SsoUserDetailsDto;
import org.bravedex.repository.mysql.entity.Permission;
import org.bravedex.repository.mysql.entity.Role;
import org.bravedex.repository.mysql.entity.User;
import org.bravedex.repository.mysql.entity.UserVerification;
import org.bravedex.repository.mysql.entity.Zone;
import org.bravedex.repository.mysql.repo.RoleMySQLRepository;
import org.bravedex.repository.mysql.repo.UserMySQLRepository;
import org.bravedex.repository.mysql.repo.UserVerificationMySQLRepository;
import org.bravedex.repository.mysql.repo.ZoneMySQLRepository;
import org.bravedex.service.UserMailService;
import org.bravedex.service.UserService;
import org.bravedex.service.utils.PasswordHashService;
import org.bravedex.service.utils.RandomStringService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class UserServiceImpl implements UserService {

  /**
   * Set once by the constructor at the end of the class. The MySQL repositories hold users, roles,
   * zones and verification hashes. In the Redis repositories, userAccessTokenRedisRepository maps
   * an email to an access token, and clientUserDetailsRedisRepository maps that token to a cached
   * UserDetailsDto.
   */
  private final UserMySQLRepository userMySQLRepository;
  private final RoleMySQLRepository roleMySQLRepository;
  private final ZoneMySQLRepository zoneMySQLRepository;
  private final UserVerificationMySQLRepository userVerificationMySQLRepository;
  private final ClientUserDetailsRedisRepository clientUserDetailsRedisRepository;
  private final UserMailService userMailService;
  private final SsoExternalService ssoExternalService;
  private final UserAccessTokenRedisRepository userAccessTokenRedisRepository;

  /**
   * Checks every role id before the user is saved, and the first unknown id throws
   * INVALID_ROLE_ID. The user's roles are replaced rather than merged, and the active flag is not
   * set here, so the invitation stays pending until registerUser. If a verification record already
   * exists for the email, it is returned unchanged, so inviting again reuses the same hash.
   * Otherwise a new hash from RandomStringService.getHashString(20) is stored with the user's id.
   */
  @Override
  @Transactional
  public UserVerification addUser(CreateUserRequestDto createUserRequestDto) throws OmsException {
    User user = userMySQLRepository.findByEmail(createUserRequestDto.getEmail());
//reject if an active user already has this email; an inactive one is reused
    if (user != null && user.isActive()) {
      log.info("Active User already present with same mail id {}", createUserRequestDto.getEmail());
      throw new OmsException(ResponseDtoCodeEnum.USER_ALREADY_EXITS,
          "User with given email already exists!");
    }
    //if user is not present then create it
    if (user == null) {
      user = new User();
      user.setEmail(createUserRequestDto.getEmail());
    }

    List<Role> roleList = new ArrayList<>();
    for (Long roleId : createUserRequestDto.getRoles()) {
      Role role = roleMySQLRepository.findById(roleId).orElse(null);
      if (role == null) {
        log.info("Invalid Role id {}", roleId);
        throw new OmsException(ResponseDtoCodeEnum.INVALID_ROLE_ID,
            "Role id is not valid!");
      }
      roleList.add(role);
    }
    user.setRoles(roleList);
    // Saved before the verification step so that user.getId(), read below for a newly created
    // user, can be stored in the verification record.
    userMySQLRepository.save(user);
    UserVerification userVerification = userVerificationMySQLRepository.findByEmail(user.getEmail());
    if (userVerification == null) {
      userVerification = new UserVerification();
      String hash = RandomStringService.getHashString(20);
      userVerification.setHashValue(hash);
      userVerification.setEmail(user.getEmail());
      userVerification.setUserid(user.getId());
      userVerificationMySQLRepository.save(userVerification);
    }
    return userVerification;
  }

  /**
   * Unlike addUser, this marks the user active at once and creates no verification record, so no
   * registration step follows. Name and phone come from the SSO service only for a brand-new user;
   * a reused inactive user keeps its stored profile. If the SSO lookup returns null, the new user
   * is saved with only an email and roles.
   */
  @Override
  @Transactional
  public BaseResponseDTO addSsoUser(CreateUserRequestDto createUserRequestDto)
      throws OmsException {
    User user = userMySQLRepository.findByEmail(createUserRequestDto.getEmail());
//reject if an active user already has this email; an inactive one is reused
    if (user != null && user.isActive()) {
      log.info("Active User already present with same mail id {}", createUserRequestDto.getEmail());
      throw new OmsException(ResponseDtoCodeEnum.USER_ALREADY_EXITS,
          "User with given email already exists!");
    }
    //if user is not present then create it from the SSO details
    if (user == null) {
      user = new User();
      user.setEmail(createUserRequestDto.getEmail());
      SsoUserDetailsDto ssouserDetails = ssoExternalService
          .getUserDetails(createUserRequestDto.getEmail());
      if (ssouserDetails != null) {
        user.setFirstName(ssouserDetails.getFirstName());
        user.setLastName(ssouserDetails.getLastName());
        user.setPhoneNumber(ssouserDetails.getContactNumber());
      }
    }
    List<Role> roleList = new ArrayList<>();
    for (Long roleId : createUserRequestDto.getRoles()) {
      Role role = roleMySQLRepository.findById(roleId).orElse(null);
      if (role == null) {
        log.info("Invalid Role id {}", roleId);
        throw new OmsException(ResponseDtoCodeEnum.INVALID_ROLE_ID,
            "Role id is not valid!");
      }
      roleList.add(role);
    }
    // Activation is what separates this path from addUser, and it also reactivates a reused
    // inactive user.
    user.setActive(true);
    user.setRoles(roleList);
    userMySQLRepository.save(user);
    return new BaseResponseDTO();
  }

  /**
   * Completes an invitation. The hash must match a stored UserVerification, and no active user may
   * already hold the requested phone number or username. The user updated is the one the
   * verification points to, not the one found by phone or username, so an inactive match there is
   * ignored.
   */
  @Override
  @Transactional
  public BaseResponseDTO registerUser(RegisterUserRequestDto registerUserRequestDto)
      throws OmsException {
    BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
    UserVerification userVerification = userVerificationMySQLRepository
        .findByHashValue(registerUserRequestDto.getHash());
    if (userVerification == null) {
      log.info("Hash not found");
      throw new OmsException("Hash not found");
    }
    // One query matches on either field. For example, a request whose username is taken by an
    // active user is rejected even if the phone number is new.
    User user = userMySQLRepository
        .findByPhoneNumberOrUsername(registerUserRequestDto.getPhoneNumber(),
            registerUserRequestDto.getUsername());
    if (user != null && user.isActive()) {
      log.info("User already exists with given username or phoneNumber");
      throw new OmsException("User already exists with given username or phoneNumber");
    }
    user = userMySQLRepository.findById(userVerification.getUserid()).orElse(null);
    user.setFirstName(registerUserRequestDto.getFirstName());
    user.setLastName(registerUserRequestDto.getLastName());
    user.setPhoneNumber(registerUserRequestDto.getPhoneNumber());
    user.setUsername(registerUserRequestDto.getUsername());
    user.setActive(true);
    // A null hash result is treated as failure. The check runs after the profile setters but
    // before save is called, and the verification record is kept, so the same link can be tried
    // again.
    String password = PasswordHashService.passwordHash(registerUserRequestDto.getPassword());
    if (password == null) {
      log.info("Password cannot be hashed");
      throw new OmsException("Password cannot be hashed");
    }
    user.setPassword(password);
    userMySQLRepository.save(user);
    // Deleting the record makes the hash single-use and drops the user from the invited list built
    // by getInvitedUserList.
    userVerificationMySQLRepository.delete(userVerification);
    baseResponseDTO.setMessage("User registered");
    return baseResponseDTO;
  }

  /**
   * Accepts any hash stored in the UserVerification table, the same table registration uses.
   * rollbackOn = Exception.class makes checked exceptions such as OmsException roll the
   * transaction back too, not only runtime ones.
   */
  @Override
  @Transactional(rollbackOn = Exception.class)
  public BaseResponseDTO resetPassword(ResetPasswordRequestDto resetPasswordRequestDto)
      throws OmsException {
    UserVerification userVerification = userVerificationMySQLRepository
        .findByHashValue(resetPasswordRequestDto.getHash());
    if (userVerification == null) {
      log.info("Reset password hash not found in database");
      throw new OmsException(ResponseDtoCodeEnum.VALIDATION_ERROR,
          "reset password link is not valid anymore");
    }
    User user = userMySQLRepository.findById(userVerification.getUserid()).orElse(null);
    String password = PasswordHashService.passwordHash(resetPasswordRequestDto.getPassword());
    if (password == null) {
      log.info("Password cannot be hashed");
      throw new OmsException("Password cannot be hashed");
    }
    user.setPassword(password);
    userMySQLRepository.save(user);
    // Removing the record makes the reset link single-use, and a second attempt hits the
    // VALIDATION_ERROR branch above.
    userVerificationMySQLRepository.delete(userVerification);
    BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
    baseResponseDTO.setMessage("Password changed successfully");
    return baseResponseDTO;
  }

  /**
   * Starts from either invited users or all active users. When userRole is non-empty, it keeps
   * only users with at least one role whose name equals it exactly. For example, userRole "ADMIN"
   * keeps a user with roles {ADMIN, VIEWER} and drops one whose only role is "admin".
   */
  @Override
  @Transactional
  public UserListDto listUsers(String userRole, Boolean invited) {
    List<User> users = getInvitedUserList(invited);
    List<User> filteredUsers = users;

    if (StringUtils.isNotEmpty(userRole)) {
      filteredUsers = users.stream().filter(user -> !user.getRoles().stream()
          .filter(role -> role.getName().equals(userRole)).collect(Collectors.toList()).isEmpty())
          .collect(Collectors.toList());
    }

    List<UserDetailsDto> userDetailsDtoList = getUserDetailsDtos(filteredUsers);
    UserListDto userListDto = new UserListDto();
    userListDto.setUsers(userDetailsDtoList);
    return userListDto;
  }

  /**
   * roleList and zoneList are comma-separated names. Trimming and the split pattern remove spaces
   * around commas, so " A , B " becomes [A, B]. A user passes the role filter if any of its role
   * names is listed, and the zone filter works the same way. When both are given, the user must
   * pass both. A null or empty string skips that filter.
   */
  @Override
  public UserListDto listUsersRoleZoneSpecific(String roleList, String zoneList, Boolean invited) {
    List<User> users = getInvitedUserList(invited);
    if (StringUtils.isNotEmpty(roleList)) {
      String[] userRole = roleList.trim().split("\\s*,\\s*");
      List<String> userRoleList = Arrays.asList(userRole);
      users = users.stream().filter(user -> !user.getRoles().stream()
          .filter(role -> userRoleList.contains(role.getName())).collect(Collectors.toList())
          .isEmpty())
          .collect(Collectors.toList());
    }
    if (StringUtils.isNotEmpty(zoneList)) {
      String[] userZone = zoneList.trim().split("\\s*,\\s*");
      List<String> userZoneList = Arrays.asList(userZone);
      users = users.stream().filter(user -> !user.getZones().stream()
          .filter(zone -> userZoneList.contains(zone.getName())).collect(Collectors.toList())
          .isEmpty())
          .collect(Collectors.toList());
    }
    List<UserDetailsDto> userDetailsDtoList = getUserDetailsDtos(users);
    UserListDto userListDto = new UserListDto();
    userListDto.setUsers(userDetailsDtoList);
    return userListDto;
  }

  @Override
  @Transactional
  public BaseResponseDTO deleteUser(Long userId) throws OmsException {
    User user = userMySQLRepository.findByIdAndIsActive(userId, true);
    if (user == null) {
      log.info("Invalid User id {}", userId);
      throw new OmsException(ResponseDtoCodeEnum.INVALID_ARGUMENT_ERROR,
          "User doesn't exist with given userId");
    }
    user.setActive(false);
    userMySQLRepository.save(user);
    String accessToken = userAccessTokenRedisRepository.getAccessToken(user.getEmail());
    clientUserDetailsRedisRepository.deleteKey(accessToken);
    BaseResponseDTO responseDTO = new BaseResponseDTO();
    responseDTO.setMessage("User deleted");
    return responseDTO;
  }

  /**
   * A null roleIds or zoneIds leaves that collection as it is, while an empty list clears it.
   * Every id is checked before save, and the first unknown one throws with the id in its message.
   * After saving, if details are cached for the user's access token, the changed sections are
   * rebuilt from the new lists and written back. If nothing is cached, nothing is written.
   */
  @Override
  @Transactional
  public BaseResponseDTO updateUser(Long userId, UpdateUserRequestDto updateUserRequestDto)
      throws OmsException {
    User user = userMySQLRepository.findByIdAndIsActive(userId, true);
    if (user == null) {
      log.info("Invalid User id {}", userId);
      throw new OmsException(ResponseDtoCodeEnum.INVALID_ARGUMENT_ERROR,
          "User doesn't exist with given userId");
    }
    List<Role> roleList = new ArrayList<>();
    // roleList is declared outside the null check because the cache refresh below reuses it as the
    // new role set.
    if (updateUserRequestDto.getRoleIds() != null) {
      for (Long roleId : updateUserRequestDto.getRoleIds()) {
        Role role = roleMySQLRepository.findById(roleId).orElse(null);
        if (role == null) {
          log.info("Invalid Role id {}", roleId);
          throw new OmsException(ResponseDtoCodeEnum.INVALID_ROLE_ID,
              "Role id " + roleId + " is not valid!");
        }
        roleList.add(role);
      }
      user.setRoles(roleList);
    }

    List<Zone> zoneList = new ArrayList<>();
    if (updateUserRequestDto.getZoneIds() != null) {
      for (Long zoneId : updateUserRequestDto.getZoneIds()) {
        Zone zone = zoneMySQLRepository.findById(zoneId).orElse(null);
        if (zone == null) {
          log.info("Invalid zone Id {}", zoneId);
          throw new OmsException(ResponseDtoCodeEnum.INVALID_ZONE_ID,
              "Zone id " + zoneId + " is not valid!");
        }
        zoneList.add(zone);
      }
      user.setZones(zoneList);
    }

    userMySQLRepository.save(user);
    String accessToken = userAccessTokenRedisRepository.getAccessToken(user.getEmail());
    UserDetailsDto userDetailsDto = clientUserDetailsRedisRepository.getInfo(accessToken);
    if (userDetailsDto != null) {
      // only refresh the cached parts that were actually changed
      if (updateUserRequestDto.getRoleIds() != null) {
        setUserRolesAndPermissions(userDetailsDto, roleList);
      }
      if (updateUserRequestDto.getZoneIds() != null) {
        setUserZones(userDetailsDto, zoneList);
      }
      clientUserDetailsRedisRepository.setInfo(accessToken, userDetailsDto);
    }
    BaseResponseDTO responseDTO = new BaseResponseDTO();
    responseDTO.setMessage("User roles and zones updated");
    return responseDTO;
  }

  /**
   * Returns only active users; an unknown or inactive id gives VALIDATION_ERROR.
   */
  @Override
  @Transactional
  public UserDetailsDto getUserDetails(Long userId) throws OmsException {
    User user = userMySQLRepository.findByIdAndIsActive(userId, true);
    if (user == null) {
      log.error("No active user found for given user id : {}", userId);
      throw new OmsException(ResponseDtoCodeEnum.VALIDATION_ERROR,
          "No active user for given user id");
    }
    return constructUserDetail(user);
  }

  /**
   * Same as the id lookup but keyed by email, and a miss gives INVALID_EMAIL instead.
   */
  @Override
  @Transactional
  public UserDetailsDto getUserDetails(String email) throws OmsException {
    User user = userMySQLRepository.findByEmailAndIsActive(email, true);
    if (user == null) {
      log.error("No active user found for given user id : {}", email);
      throw new OmsException(ResponseDtoCodeEnum.INVALID_EMAIL,
          "No active user for given email id");
    }
    return constructUserDetail(user);
  }

  /**
   * Copies the profile fields and turns roles, permissions and zones into sets of names. Single
   * lookups and list entries both use this, so they produce the same shape.
   */
  private UserDetailsDto constructUserDetail(User user) {
    UserDetailsDto userDetailsDto = new UserDetailsDto();
    userDetailsDto.setId(user.getId());
    userDetailsDto.setEmail(user.getEmail());
    userDetailsDto.setFirstName(user.getFirstName());
    userDetailsDto.setLastName(user.getLastName());
    userDetailsDto.setPhoneNumber(user.getPhoneNumber());
    userDetailsDto.setUsername(user.getUsername());
    setUserRolesAndPermissions(userDetailsDto, user.getRoles());
    setUserZones(userDetailsDto, user.getZones());
    return userDetailsDto;
  }

  /**
   * Only logs and delegates; the hash in the given record is what registerUser later looks up.
   */
  @Override
  public BaseResponseDTO sendUserRegistrationMail(UserVerification userVerification) {
    log.info("sending user registration mail to {}", userVerification.getEmail());
    return userMailService.sendRegistrationMail(userVerification);
  }

  /**
   * Role names and the union of their permission names go into sets, so a permission shared by two
   * roles appears once. For example, roles A{read, write} and B{read} give roles {A, B} and
   * permissions {read, write}. Both sets are replaced, not merged, in the DTO. The Iterable
   * parameter accepts both user.getRoles() and the list built in updateUser.
   */
  private void setUserRolesAndPermissions(UserDetailsDto userDetailsDto, Iterable<Role> roles) {
    Set<String> userRoles = new HashSet<>();
    Set<String> userPermissions = new HashSet<>();
    for (Role role : roles) {
      userRoles.add(role.getName());
      for (Permission permission : role.getPermissions()) {
        userPermissions.add(permission.getName());
      }
    }
    userDetailsDto.setRoles(userRoles);
    userDetailsDto.setPermissions(userPermissions);
  }

  /**
   * Replaces the DTO's zones with the zone names; duplicate names collapse into one entry.
   */
  private void setUserZones(UserDetailsDto userDetailsDto, List<Zone> zones) {
    Set<String> userZones = new HashSet<>();
    for (Zone zone : zones) {
      userZones.add(zone.getName());
    }
    userDetailsDto.setZones(userZones);
  }

  private List<UserDetailsDto> getUserDetailsDtos(List<User> filteredUsers) {
    return filteredUsers.stream().map(this::constructUserDetail).collect(Collectors.toList());
  }

  /**
   * invited true returns users that still have a verification record, read from every row of that
   * table, whatever their active flag. A null or false value returns active users instead, so the
   * two modes can overlap only for a user who is both active and holds a pending record, such as
   * one awaiting a password reset.
   */
  private List<User> getInvitedUserList(Boolean invited) {
    List<User> users;
    if (invited != null && invited) {
      List<Long> invitedUsers = new ArrayList<>();
      userVerificationMySQLRepository.findAll()
          .forEach(userVerification -> invitedUsers.add(userVerification.getUserid()));
      users = userMySQLRepository.findByIdIn(invitedUsers);
    } else {
      users = userMySQLRepository.findByIsActive(true);
    }
    return users;
  }

  /**
   * Constructor injection gives each dependency to the final fields; Spring supplies all eight
   * beans.
   */
  @Autowired
  public UserServiceImpl(final UserMySQLRepository userMySQLRepository,
      final RoleMySQLRepository roleMySQLRepository, final ZoneMySQLRepository zoneMySQLRepository,
      final UserVerificationMySQLRepository userVerificationMySQLRepository,
      final ClientUserDetailsRedisRepository clientUserDetailsRedisRepository,
      final UserMailService userMailService, final SsoExternalService ssoExternalService,
      final UserAccessTokenRedisRepository userAccessTokenRedisRepository) {
    this.userMySQLRepository = userMySQLRepository;
    this.roleMySQLRepository = roleMySQLRepository;
    this.zoneMySQLRepository = zoneMySQLRepository;
    this.userVerificationMySQLRepository = userVerificationMySQLRepository;
    this.clientUserDetailsRedisRepository = clientUserDetailsRedisRepository;
    this.userMailService = userMailService;
    this.ssoExternalService = ssoExternalService;
    this.userAccessTokenRedisRepository = userAccessTokenRedisRepository;
  }
}
