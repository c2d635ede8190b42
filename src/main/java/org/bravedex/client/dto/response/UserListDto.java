/*
 * The users a user listing returns, each as a UserDetailsDto.
 */
package org.bravedex.client.dto.response;

import java.util.List;

import lombok.Data;

@Data
public class UserListDto {

    private List<UserDetailsDto> users;
}
