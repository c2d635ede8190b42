/*
 * Declares user management: adding invited and SSO users, self-registration, password reset,
 * listing, updating, deleting and reading user details. Most writes return a BaseResponseDTO and
 * declare OmsException. addUser is the exception and returns the UserVerification record, which is
 * the same type sendUserRegistrationMail consumes.
 */
package org.bravedex.service;

import com.vyom.athena.base.dto.BaseResponseDTO;

import org.bravedex.client.dto.request.CreateUserRequestDto;
import org.bravedex.client.dto.request.RegisterUserRequestDto;
import org.bravedex.client.dto.request.ResetPasswordRequestDto;
import org.bravedex.client.dto.request.UpdateUserRequestDto;
import org.bravedex.client.dto.response.UserDetailsDto;
import org.bravedex.client.dto.response.UserListDto;
import org.bravedex.common.exceptions.OmsException;
import org.bravedex.repository.mysql.entity.UserVerification;

public interface UserService {

    /**
     * Returns the UserVerification rather than a response, so the caller can pass it on to
     * sendUserRegistrationMail.
     */
    UserVerification addUser(CreateUserRequestDto createUserRequestDto) throws OmsException;

    BaseResponseDTO addSsoUser(CreateUserRequestDto createUserRequestDto) throws OmsException;

    BaseResponseDTO registerUser(RegisterUserRequestDto registerUserRequestDto) throws OmsException;

    BaseResponseDTO resetPassword(ResetPasswordRequestDto resetPasswordRequestDto) throws OmsException;

    /**
     * userRole and invited narrow the list; listUsersRoleZoneSpecific below takes comma-separated
     * role and zone lists instead.
     */
    UserListDto listUsers(String userRole, Boolean invited);

    BaseResponseDTO deleteUser(Long id) throws OmsException;

    BaseResponseDTO updateUser(Long id, UpdateUserRequestDto updateUserRequestDto) throws OmsException;

    /**
     * Overloaded lookup: this form takes the numeric user id, and the next one takes the email
     * address.
     */
    UserDetailsDto getUserDetails(Long userId) throws OmsException;

    UserDetailsDto getUserDetails(String email) throws OmsException;

    BaseResponseDTO sendUserRegistrationMail(UserVerification userVerification);
    /**
     * Lists users narrowed by comma-separated role and zone names.
     */
    UserListDto listUsersRoleZoneSpecific(String roleList, String zoneList, Boolean invited);
}
