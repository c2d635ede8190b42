/*
 * Declares credential checking, login through authorize, which returns a LoginResponseDto, and the
 * forgot-password request, which may throw OmsException.
 */
package org.bravedex.service;

import com.vyom.athena.base.dto.BaseResponseDTO;

import org.bravedex.client.dto.request.ForgotPasswordRequestDto;
import org.bravedex.client.dto.request.LoginRequestDto;
import org.bravedex.client.dto.response.LoginResponseDto;
import org.bravedex.common.exceptions.OmsException;

public interface AuthenticationService {

    /**
     * Decides whether user and password match the admin token stored for source.
     */
    Boolean isAuthenticated(String user, String password, String source);

    LoginResponseDto authorize(LoginRequestDto loginRequestDto);

    BaseResponseDTO forgotPassword(ForgotPasswordRequestDto forgotPasswordRequestDto) throws OmsException;
}
