package org.bravedex.repository.mysql.repo;

import java.util.List;

import org.bravedex.repository.mysql.entity.DynamicRole;
import org.springframework.data.repository.CrudRepository;

public interface DynamicRoleMySQLRepository extends CrudRepository<DynamicRole, Long> {

    DynamicRole findByApiPath(String apiPath);

    /** A List, as AdminServiceImpl reads it as one. */
    @Override
    List<DynamicRole> findAll();
}
