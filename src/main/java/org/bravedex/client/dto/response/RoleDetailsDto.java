/*
 * A role with its id, name and current permissions.
 */
package org.bravedex.client.dto.response;

import java.util.List;

import lombok.Data;

@Data
public class RoleDetailsDto {

    private Long id;
    private String name;
    private List<PermissionDto> permissions;
}
