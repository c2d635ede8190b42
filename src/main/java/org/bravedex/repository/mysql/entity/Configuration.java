package org.bravedex.repository.mysql.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A configuration value, stored as a string under its key; "key" is a reserved word in MySQL.
 */
@Entity
@Getter
@Setter
public class Configuration {

    @Id
    @Column(name = "config_key")
    private String key;

    private String value;
}
