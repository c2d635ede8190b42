/*
 * Declares the administration operations: replacing a role's permissions, listing roles,
 * permissions and zones, and managing dynamic roles, which map an API path to lists of included
 * and excluded user roles. Single dynamic roles are addressed by a numeric method id, while batch
 * updates carry their own API paths.
 */
package org.bravedex.service;

import com.vyom.athena.base.dto.BaseResponseDTO;

import org.bravedex.client.dto.request.BatchUpdateDynamicRole;
import org.bravedex.client.dto.request.CreateUpdateDynamicRole;
import org.bravedex.client.dto.request.UpdateRoleRequestDto;
import org.bravedex.client.dto.response.DynamicRoleBatchDto;
import org.bravedex.client.dto.response.DynamicRoleDto;
import org.bravedex.client.dto.response.PermissionListDto;
import org.bravedex.client.dto.response.RoleListDto;
import org.bravedex.client.dto.response.ZoneListDto;
import org.bravedex.common.exceptions.OmsException;

public interface AdminService {

    BaseResponseDTO updateRole(Long id, UpdateRoleRequestDto updateRoleRequestDto) throws OmsException;

    RoleListDto listRoles();

    PermissionListDto listPermissions();

    ZoneListDto listZones();

    DynamicRoleBatchDto fetchAllDynamicRole();

    /**
     * In AdminServiceImpl, an id with no stored row throws OmsException with VALIDATION_ERROR.
     */
    DynamicRoleDto fetchDynamicRole(Long methodId) throws OmsException;

    BaseResponseDTO createDynamicRole(CreateUpdateDynamicRole createUpdateDynamicRole) throws OmsException;

    BaseResponseDTO updateDynamicRole(Long methodId, CreateUpdateDynamicRole createUpdateDynamicRole) throws OmsException;

    /**
     * Declares no exception; AdminServiceImpl returns its success message even when the id matches
     * nothing.
     */
    BaseResponseDTO deleteDynamicRole(Long methodId);

    /**
     * Takes no input because AdminServiceImpl rebuilds the whole Redis cache from the MySQL rows.
     */
    BaseResponseDTO restoreDynamicRole();

    BaseResponseDTO updateBatchDynamicRole(BatchUpdateDynamicRole batchUpdateDynamicRole);

}
