/*
 * Adds a lookup of roles by name to plain CRUD.
 */
package org.bravedex.repository.mysql.repo;

import java.util.List;

import org.bravedex.repository.mysql.entity.Role;
import org.springframework.data.repository.CrudRepository;

public interface RoleMySQLRepository extends CrudRepository<Role, Long> {

    /**
     * Names with no matching row are simply absent from the result.
     */
    List<Role> findByNameIn(List<String> names);
}
