/*
 * Login answer: new access token, user details and id; failed logins instead set the inherited
 * code to a ResponseDtoCodeEnum value.
 */
package org.bravedex.client.dto.response;

import com.vyom.athena.base.dto.BaseResponseDTO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LoginResponseDto extends BaseResponseDTO {

    private String accessToken;
    private UserDetailsDto userInfo;
    private Long userId;
}
