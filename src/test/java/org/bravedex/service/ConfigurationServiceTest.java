/*
 * Checks that ConfigurationService reads stored text as an int, long, double, boolean or string,
 * and that it falls back to the caller's default when the text does not parse or when no row has
 * the key.
 */
package org.bravedex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bravedex.repository.mysql.entity.Configuration;
import org.bravedex.repository.mysql.repo.ConfigurationRepository;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ConfigurationServiceTest extends ServiceTestBase {

    @Autowired
    ConfigurationService configurationService;

    @Autowired
    ConfigurationRepository configurationRepository;

    /**
     * Saves one configuration row under a fresh key and returns that key. The key must be unique
     * because the database keeps rows from earlier runs.
     */
    private String store(final String value) {
        Configuration configuration = new Configuration();
        configuration.setKey(unique("key"));
        configuration.setValue(value);
        return configurationRepository.save(configuration).getKey();
    }

    @Test
    void typedLookupsReturnStoredValuesElseDefaults() {
        assertEquals(42, configurationService.getIntProperty(store("42"), 7));
        // "12a" is not a whole number, so the test expects the default 7 rather than a partial
        // parse to 12.
        assertEquals(7, configurationService.getIntProperty(store("12a"), 7));
        // 3000000000 is above the int maximum of 2147483647, so it checks that the long lookup is
        // not limited to int range.
        assertEquals(3000000000L, configurationService.getLongProperty(store("3000000000"), 1L));
        assertEquals(1L, configurationService.getLongProperty(store("x"), 1L));
        assertEquals(2.5, configurationService.getDoubleProperty(store("2.5"), 0.0));
        assertEquals(0.0, configurationService.getDoubleProperty(store("two"), 0.0));
        // Upper-case "TRUE" must still read as true.
        assertEquals(true, configurationService.getBooleanProperty(store("TRUE"), false));
        assertEquals("text", configurationService.getStringProperty(store("text"), "default"));

        // This key is never stored, so each typed lookup must return its own default.
        String missing = unique("missing");
        assertEquals(7, configurationService.getIntProperty(missing, 7));
        assertEquals(1L, configurationService.getLongProperty(missing, 1L));
        assertEquals(0.0, configurationService.getDoubleProperty(missing, 0.0));
        assertEquals(false, configurationService.getBooleanProperty(missing, false));
        assertEquals("default", configurationService.getStringProperty(missing, "default"));
    }
}
