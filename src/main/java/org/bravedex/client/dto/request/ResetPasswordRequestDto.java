/*
 * New password, sent with the hash from a password-reset link.
 */
package org.bravedex.client.dto.request;

import lombok.Data;

@Data
public class ResetPasswordRequestDto {

    private String hash;
    private String password;
}
