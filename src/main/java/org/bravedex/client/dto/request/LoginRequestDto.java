/*
 * Login credentials; username may also hold the user's email, as the tests show.
 */
package org.bravedex.client.dto.request;

import lombok.Data;

@Data
public class LoginRequestDto {

    private String username;
    private String password;
}
