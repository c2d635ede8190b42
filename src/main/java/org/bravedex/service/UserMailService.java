/*
 * Declares sending of registration and forgot-password mails, each built from a UserVerification.
 */
package org.bravedex.service;

import com.vyom.athena.base.dto.BaseResponseDTO;

import org.bravedex.repository.mysql.entity.UserVerification;

public interface  UserMailService {

    BaseResponseDTO sendRegistrationMail(UserVerification userVerification);

    BaseResponseDTO sendForgotPasswordMail(UserVerification userVerification);
}
