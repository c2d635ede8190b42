/*
 * Request naming a new user's email and the ids of its roles.
 */
package org.bravedex.client.dto.request;

import java.util.List;

import lombok.Data;

@Data
public class CreateUserRequestDto {

    private String email;
    private List<Long> roles;
}
