/*
 * Fetches a user's first name, last name and contact number from the SSO by email over HTTP,
 * turning a missing user into null.
 */
package org.bravedex.external.service;

import lombok.extern.slf4j.Slf4j;
import org.bravedex.external.service.dto.SsoUserDetailsDto;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Reads a user's name and phone from the SSO at oms.sso.baseurl.
 */
@Slf4j
@Service
public class SsoExternalService {

    private final RestTemplate restTemplate;
    private final String ssoBaseUrl;

    public SsoExternalService(final RestTemplateBuilder restTemplateBuilder,
                              @Value("${oms.sso.baseurl}") final String ssoBaseUrl) {
        // Built once from Spring's builder, so every call shares one RestTemplate with the
        // application's configured customizers.
        this.restTemplate = restTemplateBuilder.build();
        this.ssoBaseUrl = ssoBaseUrl;
    }

    /**
     * Null when the SSO has no user with this email.
     */
    public SsoUserDetailsDto getUserDetails(final String email) {
        try {
            // The email fills the {email} placeholder through URI template expansion rather than
            // being concatenated into the URL.
            return restTemplate.getForObject(ssoBaseUrl + "/users?email={email}", SsoUserDetailsDto.class, email);
        } catch (HttpClientErrorException.NotFound e) {
            log.info("No SSO user for email {}", email);
            return null;
        }
    }
}
