/*
 * One permission's id and name, such as VIEW_ORDERS, as listings show it.
 */
package org.bravedex.client.dto.response;

import lombok.Data;

@Data
public class PermissionDto {

    private Long id;
    private String name;
}
