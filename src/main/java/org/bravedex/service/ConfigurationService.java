/*
 * Declares typed configuration lookups by key, each taking a defaultValue of the type it returns,
 * plus direct access to the Configuration entity for a key.
 */
package org.bravedex.service;

import org.bravedex.repository.mysql.entity.Configuration;

public interface ConfigurationService {

    Boolean getBooleanProperty(final String key, final Boolean defaultValue);

    Integer getIntProperty(final String key, final Integer defaultValue);

    String getStringProperty(final String key, final String defaultValue);

    Configuration getConfigurationForKey(final String key);

    Double getDoubleProperty(final String key, final Double defaultValue);

    Long getLongProperty(final String key, final Long defaultValue);

}
