/*
 * A user's profile plus the names of their roles, permissions and zones; token is the access token
 * issued at login, and sets collapse duplicates.
 */
package org.bravedex.client.dto.response;

import java.util.Set;

import lombok.Data;

@Data
public class UserDetailsDto {

    private Long id;
    private String email;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String username;
    private String token;
    private Set<String> roles;
    private Set<String> permissions;
    private Set<String> zones;
}
