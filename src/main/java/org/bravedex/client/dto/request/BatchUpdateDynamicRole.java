/*
 * Carries several path-to-role mappings that one batch call upserts by apiPath.
 */
package org.bravedex.client.dto.request;

import java.util.List;

import lombok.Data;

@Data
public class BatchUpdateDynamicRole {

    private List<CreateUpdateDynamicRole> dynamicRoles;
}
