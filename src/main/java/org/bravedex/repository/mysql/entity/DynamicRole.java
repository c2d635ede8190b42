/*
 * Maps each API path, at most once because of the unique column, to the roles included and the
 * roles excluded, each list kept in its own join table.
 */
package org.bravedex.repository.mysql.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * The roles allowed and denied on one API path.
 */
@Entity
@Getter
@Setter
public class DynamicRole {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique, so a second mapping for the same path cannot be stored.
     */
    @Column(unique = true)
    private String apiPath;

    /**
     * EAGER with SUBSELECT loads both role lists with the entity, so they stay readable after the
     * session closes, with one extra query per list rather than one per mapping.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "dynamic_role_include_roles")
    private List<Role> includeRoles;

    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "dynamic_role_exclude_roles")
    private List<Role> excludeRoles;
}
