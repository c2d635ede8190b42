/*
 * Plain CRUD access to zones, with no derived queries.
 */
package org.bravedex.repository.mysql.repo;

import org.bravedex.repository.mysql.entity.Zone;
import org.springframework.data.repository.CrudRepository;

public interface ZoneMySQLRepository extends CrudRepository<Zone, Long> {
}
