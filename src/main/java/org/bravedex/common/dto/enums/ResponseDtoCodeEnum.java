/*
 * Error kinds with the numeric codes that failed responses carry, from 1001 up; login uses
 * WRONG_PASSWORD and INVALID_USER_ID.
 */
package org.bravedex.common.dto.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ResponseDtoCodeEnum {
    INVALID_ARGUMENT_ERROR(1001),
    VALIDATION_ERROR(1002),
    USER_ALREADY_EXITS(1003),
    INVALID_ROLE_ID(1004),
    INVALID_USER_ID(1005),
    INVALID_ZONE_ID(1006),
    INVALID_EMAIL(1007),
    WRONG_PASSWORD(1008);

    private final int code;
}
