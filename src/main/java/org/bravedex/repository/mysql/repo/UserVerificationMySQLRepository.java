/*
 * Finds link records by the mailed hash or by email; either returns null when none match.
 */
package org.bravedex.repository.mysql.repo;

import org.bravedex.repository.mysql.entity.UserVerification;
import org.springframework.data.repository.CrudRepository;

public interface UserVerificationMySQLRepository extends CrudRepository<UserVerification, Long> {

    UserVerification findByHashValue(String hashValue);

    UserVerification findByEmail(String email);
}
