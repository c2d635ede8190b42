/*
 * Profile and credentials a user submits, together with the hash from their mailed link.
 */
package org.bravedex.client.dto.request;

import lombok.Data;

@Data
public class RegisterUserRequestDto {

    private String hash;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String username;
    private String password;
}
