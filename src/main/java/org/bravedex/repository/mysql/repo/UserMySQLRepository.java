/*
 * User lookups; single-result finds return null when nothing matches, and the IsActive ones filter
 * on the soft-delete flag.
 */
package org.bravedex.repository.mysql.repo;

import java.util.List;

import org.bravedex.repository.mysql.entity.User;
import org.springframework.data.repository.CrudRepository;

public interface UserMySQLRepository extends CrudRepository<User, Long> {

    User findByEmail(String email);

    /**
     * Matches either field, so it finds a clash on phone or username; more than one match throws.
     */
    User findByPhoneNumberOrUsername(String phoneNumber, String username);

    User findByIdAndIsActive(Long id, boolean isActive);

    User findByEmailAndIsActive(String email, boolean isActive);

    User findByUsernameAndIsActive(String username, boolean isActive);

    List<User> findByIdIn(List<Long> ids);

    List<User> findByIsActive(boolean isActive);
}
