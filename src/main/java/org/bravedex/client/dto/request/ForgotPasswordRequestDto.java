/*
 * Request naming the username whose password reset is asked for.
 */
package org.bravedex.client.dto.request;

import lombok.Data;

@Data
public class ForgotPasswordRequestDto {

    private String username;
}
