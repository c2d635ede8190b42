/*
 * All zones, as the zone listing returns them.
 */
package org.bravedex.client.dto.response;

import java.util.List;

import lombok.Data;

@Data
public class ZoneListDto {

    private List<ZoneDetailsDto> zones;
}
