-- Rows that the jobs need and no job creates. Runs on every start, so each insert skips what is there.
INSERT IGNORE INTO role (id, name) VALUES (1, 'ADMIN'), (2, 'MANAGER'), (3, 'OPERATOR'), (4, 'VIEWER');
INSERT IGNORE INTO permission (id, name) VALUES (1, 'MANAGE_USERS'), (2, 'MANAGE_ROLES'), (3, 'EDIT_ORDERS'), (4, 'VIEW_ORDERS');
INSERT IGNORE INTO zone (id, name) VALUES (1, 'NORTH'), (2, 'SOUTH'), (3, 'EAST'), (4, 'WEST');
-- Role permissions are seeded only into an empty table, so the lists that updateRole sets stay.
INSERT INTO role_permissions (role_id, permissions_id)
SELECT seed.role_id, seed.permission_id FROM (
    SELECT 1 AS role_id, 1 AS permission_id UNION ALL SELECT 1, 2 UNION ALL SELECT 1, 3 UNION ALL SELECT 1, 4
    UNION ALL SELECT 2, 1 UNION ALL SELECT 2, 3 UNION ALL SELECT 2, 4
    UNION ALL SELECT 3, 3 UNION ALL SELECT 3, 4
    UNION ALL SELECT 4, 4
) seed
WHERE NOT EXISTS (SELECT 1 FROM role_permissions);
