/*
 * A stored path mapping with its generated id, as fetch and listing calls return it.
 */
package org.bravedex.client.dto.response;

import java.util.List;

import lombok.Data;
import org.bravedex.client.dto.enums.UserRole;

@Data
public class DynamicRoleDto {

    private Long id;
    private String apiPath;
    private List<UserRole> includeRoles;
    private List<UserRole> excludeRoles;
}
