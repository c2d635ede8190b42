/*
 * Role and zone ids to set on an existing user.
 */
package org.bravedex.client.dto.request;

import java.util.List;

import lombok.Data;

@Data
public class UpdateUserRequestDto {

    private List<Long> roleIds;
    private List<Long> zoneIds;
}
