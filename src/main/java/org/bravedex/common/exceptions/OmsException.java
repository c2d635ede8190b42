/*
 * Checked exception carrying an optional error kind; the message-only constructor leaves code
 * null.
 */
package org.bravedex.common.exceptions;

import lombok.Getter;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;

@Getter
public class OmsException extends Exception {

    private final ResponseDtoCodeEnum code;

    public OmsException(ResponseDtoCodeEnum code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Callers reading getCode must allow for null here.
     */
    public OmsException(String message) {
        this(null, message);
    }
}
