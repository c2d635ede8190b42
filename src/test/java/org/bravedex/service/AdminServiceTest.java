/*
 * Tests AdminService against the seeded data and Redis that ServiceTestBase provides, checking
 * that role permissions, dynamic-role rows and the DYNAMIC_ROLE: cache stay in step. Helpers read
 * cache entries as raw JSON through the base class's redis template, build requests, and find
 * stored mappings by path through the full listing. Each dynamic-role test builds its paths with
 * unique. The permission test rewrites the seeded VIEWER role and leaves it with only VIEW_ORDERS.
 */
package org.bravedex.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bravedex.client.dto.enums.UserRole;
import org.bravedex.client.dto.request.BatchUpdateDynamicRole;
import org.bravedex.client.dto.request.CreateUpdateDynamicRole;
import org.bravedex.client.dto.request.UpdateRoleRequestDto;
import org.bravedex.client.dto.response.DynamicRoleDto;
import org.bravedex.client.dto.response.PermissionDto;
import org.bravedex.client.dto.response.RoleDetailsDto;
import org.bravedex.client.dto.response.UserRoleSetDto;
import org.bravedex.client.dto.response.ZoneDetailsDto;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;
import org.bravedex.common.exceptions.OmsException;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AdminServiceTest extends ServiceTestBase {

    /**
     * Id the seed data gives the VIEWER role; the permission test rewrites that role's
     * permissions.
     */
    private static final long VIEWER_ROLE_ID = 4L;

    @Autowired
    AdminService adminService;

    @Autowired
    ObjectMapper objectMapper;

    /**
     * Reads the entry straight from Redis and parses it, so assertions see what the service wrote,
     * not what it returns; null means no entry.
     */
    private UserRoleSetDto cached(final String apiPath) throws Exception {
        String json = redis.opsForValue().get("DYNAMIC_ROLE:" + apiPath);
        return json == null ? null : objectMapper.readValue(json, UserRoleSetDto.class);
    }

    private static CreateUpdateDynamicRole mapping(final String apiPath, final List<UserRole> include,
                                                   final List<UserRole> exclude) {
        CreateUpdateDynamicRole request = new CreateUpdateDynamicRole();
        request.setApiPath(apiPath);
        request.setIncludeRoles(include);
        request.setExcludeRoles(exclude);
        return request;
    }

    /**
     * Finds a mapping by path in the full listing to learn its generated id; null when absent.
     */
    private DynamicRoleDto stored(final String apiPath) {
        return adminService.fetchAllDynamicRole().getDynamicRoles().stream()
                .filter(dto -> apiPath.equals(dto.getApiPath())).findFirst().orElse(null);
    }

    /**
     * Reduces VIEWER's permissions to a set of names, so checks don't depend on their order.
     */
    private Set<String> viewerPermissions() {
        RoleDetailsDto viewer = adminService.listRoles().getRoles().stream()
                .filter(role -> role.getId() == VIEWER_ROLE_ID).findFirst().orElseThrow();
        return viewer.getPermissions().stream().map(PermissionDto::getName).collect(Collectors.toSet());
    }

    private void setViewerPermissions(final Long... permissionIds) throws OmsException {
        UpdateRoleRequestDto request = new UpdateRoleRequestDto();
        request.setPermissionIds(List.of(permissionIds));
        adminService.updateRole(VIEWER_ROLE_ID, request);
    }

    @Test
    void updateRoleReplacesPermissionsThatTheListingsShow() throws Exception {
        // Ids 3 and 4 are EDIT_ORDERS and VIEW_ORDERS in the seed data, as the next assertion
        // checks.
        setViewerPermissions(3L, 4L);
        assertEquals(Set.of("EDIT_ORDERS", "VIEW_ORDERS"), viewerPermissions());

        // The unknown id -1 rejects the whole request: the role keeps both earlier permissions
        // instead of taking the valid 4 alone.
        OmsException refused = assertThrows(OmsException.class, () -> setViewerPermissions(4L, -1L));
        assertEquals(ResponseDtoCodeEnum.INVALID_ARGUMENT_ERROR, refused.getCode());
        assertEquals(Set.of("EDIT_ORDERS", "VIEW_ORDERS"), viewerPermissions());

        // A shorter list replaces rather than merges, leaving only VIEW_ORDERS, while the full
        // permission listing still holds all four.
        setViewerPermissions(4L);
        assertEquals(Set.of("VIEW_ORDERS"), viewerPermissions());
        assertEquals(Set.of("MANAGE_USERS", "MANAGE_ROLES", "EDIT_ORDERS", "VIEW_ORDERS"), adminService.listPermissions()
                .getPermissions().stream().map(PermissionDto::getName).collect(Collectors.toSet()));
        // Only requires NORTH to be among the zones, not the exact set.
        assertTrue(adminService.listZones().getZones().stream().map(ZoneDetailsDto::getName).anyMatch("NORTH"::equals));
    }

    @Test
    void dynamicRoleIsCreatedFetchedUpdatedAndDeletedWithItsCache() throws Exception {
        String apiPath = unique("/orders/");
        // Creating writes both the row and the cache entry, with the request lists turned into
        // sets in the cache.
        adminService.createDynamicRole(mapping(apiPath, List.of(UserRole.ADMIN, UserRole.MANAGER), List.of(UserRole.VIEWER)));
        assertEquals(Set.of(UserRole.ADMIN, UserRole.MANAGER), cached(apiPath).getIncludedRoles());
        assertEquals(Set.of(UserRole.VIEWER), cached(apiPath).getExcludedRoles());
        // A second create for the same path fails with VALIDATION_ERROR, whatever roles it names.
        OmsException duplicate = assertThrows(OmsException.class,
                () -> adminService.createDynamicRole(mapping(apiPath, List.of(UserRole.ADMIN), null)));
        assertEquals(ResponseDtoCodeEnum.VALIDATION_ERROR, duplicate.getCode());

        Long id = stored(apiPath).getId();
        DynamicRoleDto fetched = adminService.fetchDynamicRole(id);
        assertEquals(apiPath, fetched.getApiPath());
        assertEquals(List.of(UserRole.VIEWER), fetched.getExcludeRoles());
        // -1 matches no row, so fetch throws rather than returning null.
        assertThrows(OmsException.class, () -> adminService.fetchDynamicRole(-1L));

        String newPath = apiPath + "/v2";
        // Changing the path moves the cache entry: the new key appears, the old key goes, and the
        // null exclude list is cached as a null set.
        adminService.updateDynamicRole(id, mapping(newPath, List.of(UserRole.OPERATOR), null));
        assertEquals(Set.of(UserRole.OPERATOR), cached(newPath).getIncludedRoles());
        assertNull(cached(apiPath));
        assertNull(cached(newPath).getExcludedRoles());
        assertEquals(newPath, adminService.fetchDynamicRole(id).getApiPath());

        // Delete removes both the row and the cache entry under the latest path.
        adminService.deleteDynamicRole(id);
        assertThrows(OmsException.class, () -> adminService.fetchDynamicRole(id));
        assertNull(cached(newPath));
    }

    @Test
    void batchUpsertsByPath() throws Exception {
        // One path already exists and one is new, so the batch must update the first by path and
        // create the second.
        String existingPath = unique("/batch/existing/");
        String newPath = unique("/batch/new/");
        adminService.createDynamicRole(mapping(existingPath, List.of(UserRole.ADMIN), null));
        Long existingId = stored(existingPath).getId();

        BatchUpdateDynamicRole batch = new BatchUpdateDynamicRole();
        batch.setDynamicRoles(List.of(mapping(existingPath, List.of(UserRole.VIEWER), null),
                mapping(newPath, List.of(UserRole.MANAGER), List.of(UserRole.OPERATOR))));
        adminService.updateBatchDynamicRole(batch);

        // existingId still resolves, so the row was updated in place, its include list replaced by
        // VIEWER rather than added to ADMIN.
        assertEquals(List.of(UserRole.VIEWER), adminService.fetchDynamicRole(existingId).getIncludeRoles());
        assertEquals(Set.of(UserRole.VIEWER), cached(existingPath).getIncludedRoles());
        assertEquals(List.of(UserRole.OPERATOR), stored(newPath).getExcludeRoles());
        assertEquals(Set.of(UserRole.OPERATOR), cached(newPath).getExcludedRoles());
    }

    @Test
    void restoreRebuildsTheCacheFromMySqlAlone() throws Exception {
        // Sets up three kinds of drift: a row whose cache entry is gone, a cache entry with no
        // row, and a key of another store.
        String apiPath = unique("/restore/");
        adminService.createDynamicRole(mapping(apiPath, List.of(UserRole.MANAGER), null));
        redis.delete("DYNAMIC_ROLE:" + apiPath);
        redis.opsForValue().set("DYNAMIC_ROLE:" + unique("/stale/"), "{}");
        // A USER_TOKEN: key must survive, showing restore clears only DYNAMIC_ROLE: keys.
        String otherStore = unique("USER_TOKEN:restore");
        redis.opsForValue().set(otherStore, "token");

        adminService.restoreDynamicRole();

        assertEquals(Set.of(UserRole.MANAGER), cached(apiPath).getIncludedRoles());
        Set<String> cachedPaths = redis.keys("DYNAMIC_ROLE:*");
        Set<String> storedPaths = adminService.fetchAllDynamicRole().getDynamicRoles().stream()
                .map(dto -> "DYNAMIC_ROLE:" + dto.getApiPath()).collect(Collectors.toSet());
        // Cached keys must equal exactly the stored paths, so the stale key was deleted and every
        // row re-cached.
        assertEquals(storedPaths, cachedPaths);
        assertNotNull(redis.opsForValue().get(otherStore));
        // Removed by hand because restore leaves it in place.
        redis.delete(otherStore);
    }
}
