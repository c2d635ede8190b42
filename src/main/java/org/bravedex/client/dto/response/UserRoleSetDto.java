/*
 * The include and exclude roles cached in Redis for one API path; either set may be null.
 */
package org.bravedex.client.dto.response;

import java.util.Set;

import lombok.Data;
import org.bravedex.client.dto.enums.UserRole;

@Data
public class UserRoleSetDto {

    private Set<UserRole> includedRoles;
    private Set<UserRole> excludedRoles;
}
