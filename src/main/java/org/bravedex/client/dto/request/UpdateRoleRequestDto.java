/*
 * Permission ids that replace a role's whole set; unknown ids refuse the request.
 */
package org.bravedex.client.dto.request;

import java.util.List;

import lombok.Data;

@Data
public class UpdateRoleRequestDto {

    private List<Long> permissionIds;
}
