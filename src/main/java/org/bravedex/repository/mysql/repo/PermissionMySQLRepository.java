/*
 * Plain CRUD access to permissions, with no derived queries.
 */
package org.bravedex.repository.mysql.repo;

import org.bravedex.repository.mysql.entity.Permission;
import org.springframework.data.repository.CrudRepository;

public interface PermissionMySQLRepository extends CrudRepository<Permission, Long> {
}
