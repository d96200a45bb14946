package org.telvizo.user.business;

import java.util.List;

import org.telvizo.business.exception.BusinessException;
import org.telvizo.user.Role;
import org.telvizo.user.User;

/**
 * Service to create, find, update and delete roles.
 */
public interface RoleService extends BaseService {

    /**
     * Finds all the roles.
     */
    List<Role> findAll() throws BusinessException;

    /**
     * Finds the role of that name, or null.
     */
    Role findByRole(String role) throws BusinessException;

    /**
     * Finds the roles the user holds.
     */
    List<Role> findByUser(User user) throws BusinessException;

    /**
     * Saves the role and its users.
     */
    void update(Role role) throws BusinessException;

    /**
     * Deletes the role.
     */
    void delete(Role role) throws BusinessException;

    /**
     * Creates a new role.
     */
    void create(Role role) throws BusinessException;

    /**
     * Finds the role by id.
     */
    Role findById(Long id) throws BusinessException;
}
