/*
 * One zone's id and name, such as NORTH.
 */
package org.bravedex.client.dto.response;

import lombok.Data;

@Data
public class ZoneDetailsDto {

    private Long id;
    private String name;
}
