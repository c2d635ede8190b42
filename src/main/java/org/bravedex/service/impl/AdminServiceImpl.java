/*
 * Implements the admin operations over MySQL repositories for roles, permissions, zones and
 * dynamic roles. It also keeps a Redis store that maps each dynamic role's API path to the sets of
 * included and excluded UserRole values. Role edits and all listings touch MySQL only. Create,
 * update and batch update save the row first and then write its Redis entry through
 * updateRedisCache. Delete and a path change remove the old key. restoreDynamicRole drops every
 * cached key and rewrites them from all rows. Role names stored in MySQL are converted to and from
 * the UserRole enum by name, so they must match its constants.
 */
package org.bravedex.service.impl;

import com.vyom.athena.base.dto.BaseResponseDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.bravedex.client.dto.enums.UserRole;
import org.bravedex.client.dto.request.BatchUpdateDynamicRole;
import org.bravedex.client.dto.request.CreateUpdateDynamicRole;
import org.bravedex.client.dto.request.UpdateRoleRequestDto;
import org.bravedex.client.dto.response.DynamicRoleBatchDto;
import org.bravedex.client.dto.response.DynamicRoleDto;
import org.bravedex.client.dto.response.PermissionDto;
import org.bravedex.client.dto.response.PermissionListDto;
import org.bravedex.client.dto.response.RoleDetailsDto;
import org.bravedex.client.dto.response.RoleListDto;
import org.bravedex.client.dto.response.UserRoleSetDto;
import org.bravedex.client.dto.response.ZoneDetailsDto;
import org.bravedex.client.dto.response.ZoneListDto;
import org.bravedex.client.redis.repo.DynamicUserRoleRedisRepository;
import org.bravedex.common.dto.enums.ResponseDtoCodeEnum;
import org.bravedex.common.exceptions.OmsException;
import org.bravedex.repository.mysql.entity.DynamicRole;
import org.bravedex.repository.mysql.entity.Permission;
import org.bravedex.repository.mysql.entity.Role;
import org.bravedex.repository.mysql.entity.Zone;
import org.bravedex.repository.mysql.repo.DynamicRoleMySQLRepository;
import org.bravedex.repository.mysql.repo.PermissionMySQLRepository;
import org.bravedex.repository.mysql.repo.RoleMySQLRepository;
import org.bravedex.repository.mysql.repo.ZoneMySQLRepository;
import org.bravedex.service.AdminService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class AdminServiceImpl implements AdminService {

    private final RoleMySQLRepository roleMySQLRepository;
    private final PermissionMySQLRepository permissionMySQLRepository;
    private final ZoneMySQLRepository zoneMySQLRepository;
    private final DynamicRoleMySQLRepository dynamicRoleMySQLRepository;
    /**
     * Redis store of API path to UserRoleSetDto; it must be kept in step with
     * dynamicRoleMySQLRepository on every dynamic-role write.
     */
    private final DynamicUserRoleRedisRepository dynamicUserRoleRedisRepository;

    /**
     * Replaces the role's whole permission list with the permissions for the given ids, in request
     * order. An empty id list clears the role's permissions. Duplicate ids put the same permission
     * into the list twice.
     */
    @Override
    @Transactional
    public BaseResponseDTO updateRole(final Long roleId, final UpdateRoleRequestDto updateRoleRequestDto) throws OmsException {
        Role role = roleMySQLRepository.findById(roleId).orElse(null);
        // An unknown role id throws INVALID_ARGUMENT_ERROR before any permission is looked up.
        if (role == null) {
            log.info("Invalid Role id {}", roleId);
            throw new OmsException(ResponseDtoCodeEnum.INVALID_ARGUMENT_ERROR, "Role id " + roleId + " does not exist");
        }

        List<Permission> permissionList = new ArrayList<>();
        // Every id is resolved before setPermissions runs. With ids [1, 99] and 99 absent, the
        // loop throws at 99 and the role's permissions are never changed.
        for (Long permissionId: updateRoleRequestDto.getPermissionIds()) {
            Permission permission = permissionMySQLRepository.findById(permissionId).orElse(null);
            if (permission == null) {
                log.info("Invalid Permission id {}", permissionId);
                throw new OmsException(ResponseDtoCodeEnum.INVALID_ARGUMENT_ERROR, "Permission id " + permissionId + " does not exist");
            }
            permissionList.add(permission);
        }

        role.setPermissions(permissionList);
        roleMySQLRepository.save(role);

        BaseResponseDTO responseDTO = new BaseResponseDTO();
        responseDTO.setMessage("Role permissions updated");
        return responseDTO;
    }

    @Override
    @Transactional
    public RoleListDto listRoles() {
        Iterable<Role> roles = roleMySQLRepository.findAll();
        RoleListDto roleListDto = new RoleListDto();
        List<RoleDetailsDto> roleList = new ArrayList<>();

        // One RoleDetailsDto per stored role, with each of its permissions reduced to id and name
        // by permissionToPermissionDto.
        roles.forEach(role -> {
            RoleDetailsDto roleDetailsDto = new RoleDetailsDto();
            roleDetailsDto.setId(role.getId());
            roleDetailsDto.setName(role.getName());

            List<PermissionDto> permissionList = new ArrayList<>();
            for (Permission permission : role.getPermissions()) {
                permissionList.add(permissionToPermissionDto(permission));
            }
            roleDetailsDto.setPermissions(permissionList);
            roleList.add(roleDetailsDto);
        });
        roleListDto.setRoles(roleList);
        return roleListDto;
    }

    /**
     * Shared by listRoles and listPermissions, so both responses expose only id and name for a
     * permission.
     */
    private PermissionDto permissionToPermissionDto(final Permission permission) {
        PermissionDto permissionDto = new PermissionDto();
        permissionDto.setId(permission.getId());
        permissionDto.setName(permission.getName());
        return permissionDto;
    }

    @Override
    @Transactional
    public PermissionListDto listPermissions() {
        Iterable<Permission> permissions = permissionMySQLRepository.findAll();
        PermissionListDto permissionListDto = new PermissionListDto();
        List<PermissionDto> permissionDtoList = new ArrayList<>();
        permissions.forEach(permission -> {
            permissionDtoList.add(permissionToPermissionDto(permission));
        });
        permissionListDto.setPermissions(permissionDtoList);
        return permissionListDto;
    }

    @Override
    public ZoneListDto listZones() {
        Iterable<Zone> zones = zoneMySQLRepository.findAll();
        ZoneListDto zoneListDto = new ZoneListDto();
        List<ZoneDetailsDto> zoneList = new ArrayList<>();

        // Zones are copied as id and name only; an empty table gives an empty zone list, not null.
        zones.forEach(zone -> {
            ZoneDetailsDto zoneDetailsDto = new ZoneDetailsDto();
            zoneDetailsDto.setId(zone.getId());
            zoneDetailsDto.setName(zone.getName());
            zoneList.add(zoneDetailsDto);
        });
        zoneListDto.setZones(zoneList);
        return zoneListDto;
    }

    @Override
    public DynamicRoleBatchDto fetchAllDynamicRole() {
        DynamicRoleBatchDto dynamicRoleBatchDto = new DynamicRoleBatchDto();
        List<DynamicRoleDto> dynamicRoleDtos = new ArrayList<>();
        List<DynamicRole> dynamicRoles = dynamicRoleMySQLRepository.findAll();
        dynamicRoles.forEach(dynamicRole -> {
            DynamicRoleDto dynamicRoleDto = getDynamicRoleDto(dynamicRole);
            dynamicRoleDtos.add(dynamicRoleDto);
        });
        dynamicRoleBatchDto.setDynamicRoles(dynamicRoleDtos);
        return dynamicRoleBatchDto;
    }

    @Override
    public DynamicRoleDto fetchDynamicRole(Long methodId) throws OmsException {
        DynamicRole dynamicRole = dynamicRoleMySQLRepository.findById(methodId).orElse(null);
        // A missing row throws VALIDATION_ERROR here, unlike updateRole, which uses
        // INVALID_ARGUMENT_ERROR.
        if(dynamicRole == null) {
            log.info("dynamic role not set for {}", methodId);
            throw new OmsException(ResponseDtoCodeEnum.VALIDATION_ERROR, "No Method exists for method id "+methodId);
        }
        return getDynamicRoleDto(dynamicRole);
    }

    @Override
    public BaseResponseDTO createDynamicRole(final CreateUpdateDynamicRole createUpdateDynamicRole) throws OmsException {

        String apiPath = createUpdateDynamicRole.getApiPath();
        // The API path acts as the unique key. A second create for the same path is rejected, and
        // changing an existing mapping goes through updateDynamicRole or updateBatchDynamicRole.
        DynamicRole dynamicRole = dynamicRoleMySQLRepository.findByApiPath(apiPath);
        if (null != dynamicRole) {
            log.info("dynamic role already set for {}", createUpdateDynamicRole);
            throw new OmsException(ResponseDtoCodeEnum.VALIDATION_ERROR, "Method mapping already exists for api path");
        }

        dynamicRole = new DynamicRole();
        dynamicRole.setApiPath(apiPath);

        // Null or empty role lists become empty lists, so a mapping may have no included or no
        // excluded roles.
        List<Role> includedRole = fetchRolesList(createUpdateDynamicRole.getIncludeRoles());
        List<Role> excludedRole = fetchRolesList(createUpdateDynamicRole.getExcludeRoles());
        dynamicRole.setIncludeRoles(includedRole);
        dynamicRole.setExcludeRoles(excludedRole);
        dynamicRoleMySQLRepository.save(dynamicRole);
        log.info("Setting dynamic role values for {}", createUpdateDynamicRole);
        BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
        baseResponseDTO.setMessage("Dynamic Role Created Successfully");
        // Runs after save, so an exception from save leaves the Redis entry untouched.
        updateRedisCache(dynamicRole);
        return baseResponseDTO;
    }

    @Override
    public BaseResponseDTO updateDynamicRole(final Long methodId, final CreateUpdateDynamicRole createUpdateDynamicRole) throws OmsException {
        DynamicRole dynamicRole = dynamicRoleMySQLRepository.findById(methodId).orElse(null);
        // Unknown method ids throw before any field is changed.
        if(dynamicRole == null) {
            log.info("dynamic role not set for {}", createUpdateDynamicRole);
            throw new OmsException(ResponseDtoCodeEnum.VALIDATION_ERROR, "No Method exists for method id "+methodId);
        }
        // Changing the path drops the cache entry under the previous path once the row is saved.
        String previousApiPath = dynamicRole.getApiPath();
        dynamicRole.setApiPath(createUpdateDynamicRole.getApiPath());

        List<Role> includedRole = fetchRolesList(createUpdateDynamicRole.getIncludeRoles());
        List<Role> excludedRole = fetchRolesList(createUpdateDynamicRole.getExcludeRoles());
        dynamicRole.setIncludeRoles(includedRole);
        dynamicRole.setExcludeRoles(excludedRole);
        dynamicRoleMySQLRepository.save(dynamicRole);
        log.info("Setting dynamic role values for {}", createUpdateDynamicRole);
        // The delete must run before updateRedisCache. When the path is unchanged, the old and new
        // keys are the same, and deleting after the write would remove the fresh entry.
        dynamicUserRoleRedisRepository.deleteKey(previousApiPath);
        updateRedisCache(dynamicRole);
        BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
        baseResponseDTO.setMessage("Dynamic Role Updated Successfully");
        return baseResponseDTO;
    }

    @Override
    public BaseResponseDTO deleteDynamicRole(final Long methodId) {
        DynamicRole dynamicRole = dynamicRoleMySQLRepository.findById(methodId).orElse(null);
        if(dynamicRole != null ) {
            // The Redis key is removed before the row, while the row's API path can still be read.
            dynamicUserRoleRedisRepository.deleteKey(dynamicRole.getApiPath());
            dynamicRoleMySQLRepository.deleteById(methodId);
        }
        BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
        baseResponseDTO.setMessage("Dynamic Role Deleted Successfully");
        return baseResponseDTO;
    }

    @Override
    public BaseResponseDTO restoreDynamicRole() {
        log.info("Restoring Dynamic Role started");
        // Every key is deleted first and then all rows are written back, so keys with no MySQL row
        // disappear. Between the two steps the store holds no dynamic roles.
        Set<String> allKeys = dynamicUserRoleRedisRepository.getAllKeys();
        log.info("Restoring keys with values {}", allKeys);
        dynamicUserRoleRedisRepository.deleteAllKey(allKeys);
        List<DynamicRole> dynamicRoleList = dynamicRoleMySQLRepository.findAll();
        dynamicRoleList.forEach(
                this::updateRedisCache
        );
        log.info("Restoring Dynamic Role done");
        // Returns an empty BaseResponseDTO with no message set.
        return  new BaseResponseDTO();
    }

    @Override
    public BaseResponseDTO updateBatchDynamicRole(final BatchUpdateDynamicRole batchUpdateDynamicRole) {

        // Upserts each entry by API path, in list order. An existing row is updated in place, and
        // otherwise a new DynamicRole is created. Each entry is saved and cached before the next
        // one starts. No old key needs removing, because the path itself is the lookup key.
        batchUpdateDynamicRole.getDynamicRoles().forEach(updateDynamicRole -> {
            DynamicRole dynamicRole = Optional.ofNullable(dynamicRoleMySQLRepository.findByApiPath(updateDynamicRole.getApiPath())).orElse(new DynamicRole());
            dynamicRole.setApiPath(updateDynamicRole.getApiPath());
            List<Role> includedRole = fetchRolesList(updateDynamicRole.getIncludeRoles());
            List<Role> excludedRole = fetchRolesList(updateDynamicRole.getExcludeRoles());
            dynamicRole.setIncludeRoles(includedRole);
            dynamicRole.setExcludeRoles(excludedRole);
            dynamicRoleMySQLRepository.save(dynamicRole);
            updateRedisCache(dynamicRole);
        });
        BaseResponseDTO baseResponseDTO = new BaseResponseDTO();
        baseResponseDTO.setMessage("Dynamic Role Updated Successfully");
        return baseResponseDTO;
    }

    /**
     * Converts the entity's Role lists back to UserRole values for the response; null role lists
     * come out as empty lists.
     */
    private DynamicRoleDto getDynamicRoleDto(DynamicRole dynamicRole) {
        DynamicRoleDto dynamicRoleDto = new DynamicRoleDto();
        dynamicRoleDto.setId(dynamicRole.getId());
        dynamicRoleDto.setApiPath(dynamicRole.getApiPath());
        dynamicRoleDto.setExcludeRoles(fetchUserRolesList(dynamicRole.getExcludeRoles()));
        dynamicRoleDto.setIncludeRoles(fetchUserRolesList(dynamicRole.getIncludeRoles()));
        return dynamicRoleDto;
    }


    /**
     * Resolves enum values to Role rows by name. Each constant's name() is used as the stored role
     * name, and a null or empty input skips the query entirely.
     */
    private List<Role> fetchRolesList(List<UserRole> userRoles) {
        if(CollectionUtils.isEmpty(userRoles))
            return Collections.emptyList();
        List<String> roleNameList = userRoles.stream().map(UserRole::name).collect(Collectors.toList());
        return roleMySQLRepository.findByNameIn(roleNameList);
    }

    private List<UserRole> fetchUserRolesList(List<Role> roles) {
        if(CollectionUtils.isEmpty(roles))
            return Collections.emptyList();
        // UserRole.valueOf throws IllegalArgumentException if a stored role name has no matching
        // enum constant.
        return  roles.stream().map(role -> UserRole.valueOf(role.getName())).collect(Collectors.toList());
    }

    private void updateRedisCache(final DynamicRole dynamicRole) {
        UserRoleSetDto userRoleSetDto = new UserRoleSetDto();

        // A null row or a null API path writes nothing, since the path is the Redis key.
        if(dynamicRole!=null && dynamicRole.getApiPath()!=null) {

            // Collecting to sets drops duplicate roles. An empty or null role list leaves that set
            // unset on the DTO instead of writing an empty one.
            if (CollectionUtils.isNotEmpty(dynamicRole.getIncludeRoles())) {
                Set<UserRole> includeRoles = dynamicRole.getIncludeRoles().stream().map(role -> UserRole.valueOf(role.getName())).collect(Collectors.toSet());
                userRoleSetDto.setIncludedRoles(includeRoles);
            }
            if (CollectionUtils.isNotEmpty(dynamicRole.getExcludeRoles())) {
                Set<UserRole> excludeRoles = dynamicRole.getExcludeRoles().stream().map(role -> UserRole.valueOf(role.getName())).collect(Collectors.toSet());
                userRoleSetDto.setExcludedRoles(excludeRoles);
            }
            // Written under the API path for every call that passes the check above, with the DTO
            // built from the row as it is now.
            dynamicUserRoleRedisRepository.setInfo(dynamicRole.getApiPath(), userRoleSetDto);
        }
    }

    /**
     * Constructor injection of all five repositories, which the final fields require.
     */
    @Autowired
    public AdminServiceImpl(final RoleMySQLRepository roleMySQLRepository,
                            final PermissionMySQLRepository permissionMySQLRepository,
                            final ZoneMySQLRepository zoneMySQLRepository,
                            final DynamicRoleMySQLRepository dynamicRoleMySQLRepository,
                            final DynamicUserRoleRedisRepository dynamicUserRoleRedisRepository
    ) {
        this.roleMySQLRepository = roleMySQLRepository;
        this.permissionMySQLRepository = permissionMySQLRepository;
        this.zoneMySQLRepository = zoneMySQLRepository;
        this.dynamicRoleMySQLRepository = dynamicRoleMySQLRepository;
        this.dynamicUserRoleRedisRepository = dynamicUserRoleRedisRepository;
    }
}
