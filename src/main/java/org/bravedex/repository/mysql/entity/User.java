/*
 * A user's profile, hashed password, active flag, and the roles and zones they hold, all loaded
 * with the row.
 */
package org.bravedex.repository.mysql.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A user is soft-deleted by clearing isActive; password holds PasswordHashService's hash.
 */
@Entity
@Table(name = "users")
@Getter
@Setter
public class User {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String email;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String username;
    private String password;
    /**
     * Lombok names the accessors isActive() and setActive(); repository finds that pass true skip
     * users with this cleared.
     */
    private boolean isActive;

    /**
     * Eager with subselect so a detached user still exposes roles and zones, which login flattens
     * into name sets.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    private List<Role> roles;

    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    private List<Zone> zones;
}
