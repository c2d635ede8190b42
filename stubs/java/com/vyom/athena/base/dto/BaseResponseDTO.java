// Stand-in for the maker's shared base library, which no registry serves: only the members this
// service calls.
package com.vyom.athena.base.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BaseResponseDTO {

    private Integer code;

    private String message;
}
