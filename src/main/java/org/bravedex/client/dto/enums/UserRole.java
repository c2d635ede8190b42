package org.bravedex.client.dto.enums;

/**
 * Role names; each constant is spelled exactly as the name of its seeded Role row.
 */
public enum UserRole {
    ADMIN,
    MANAGER,
    OPERATOR,
    VIEWER
}
