/*
 * The SSO's answer for one user; contactNumber carries the phone number.
 */
package org.bravedex.external.service.dto;

import lombok.Data;

@Data
public class SsoUserDetailsDto {

    private String firstName;
    private String lastName;
    private String contactNumber;
}
