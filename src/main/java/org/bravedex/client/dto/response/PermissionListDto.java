/*
 * All permissions, as the permission listing returns them.
 */
package org.bravedex.client.dto.response;

import java.util.List;

import lombok.Data;

@Data
public class PermissionListDto {

    private List<PermissionDto> permissions;
}
