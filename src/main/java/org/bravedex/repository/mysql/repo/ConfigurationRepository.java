/*
 * Looks up Configuration rows by their key, which is also the id.
 */
package org.bravedex.repository.mysql.repo;

import org.bravedex.repository.mysql.entity.Configuration;
import org.springframework.data.repository.CrudRepository;

public interface ConfigurationRepository extends CrudRepository<Configuration, String> {

    /**
     * Null when no row has this key.
     */
    Configuration getConfigurationByKey(String key);
}
