/*
 * Reads configuration values by key from the database and converts them to the requested type.
 * Every typed getter goes through getStringProperty for the lookup. A missing row, a null value or
 * an unparsable number all fall back to the caller's default.
 */
package org.bravedex.service.impl;

import org.bravedex.repository.mysql.entity.Configuration;
import org.bravedex.repository.mysql.repo.ConfigurationRepository;
import org.bravedex.service.ConfigurationService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationServiceImpl implements ConfigurationService {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationServiceImpl.class);


    @Autowired
    private ConfigurationRepository configurationDao;

    @Override
    public Boolean getBooleanProperty(String key, Boolean defaultValue) {
        // Boolean.parseBoolean never fails: only "true" in any letter case yields true. A stored
        // "yes" or "1" therefore returns false rather than the default.
        String value = getStringProperty(key, null);
        if (value != null) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    @Override
    public Integer getIntProperty(String key, Integer defaultValue) {
        // A value such as "12abc" throws NumberFormatException. The exception is logged with the
        // key and replaced by the default instead of propagating.
        String value = getStringProperty(key, null);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                log.error("int value {} found for key {}", value, key);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    @Override
    public Long getLongProperty(String key, Long defaultValue) {
        String value = getStringProperty(key, null);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                log.error("long value {} found for key {}", value, key);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    @Override
    public String getStringProperty(String key, String defaultValue) {
        Configuration configuration = configurationDao.getConfigurationByKey(key);
        // A row whose value is null counts as absent, so the default is returned just as for a
        // missing key.
        if (configuration != null && configuration.getValue() != null) {
            return configuration.getValue();
        }
        return defaultValue;
    }

    /**
     * Returns the raw entity with no default applied, so callers get null when the key has no row.
     */
    @Override
    public Configuration getConfigurationForKey(String key) {
        return configurationDao.getConfigurationByKey(key);
    }

    @Override
    public Double getDoubleProperty(String key, Double defaultValue) {
        // "1e3" parses to 1000.0, while non-numeric text is logged and replaced by the default.
        String value = getStringProperty(key, null);
        if( value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                log.error("double value {} found for key {}", value, key);
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
