/*
 * One API path with the roles to allow and deny on it; either list may be null.
 */
package org.bravedex.client.dto.request;

import java.util.List;

import lombok.Data;
import org.bravedex.client.dto.enums.UserRole;

@Data
public class CreateUpdateDynamicRole {

    private String apiPath;
    private List<UserRole> includeRoles;
    private List<UserRole> excludeRoles;
}
