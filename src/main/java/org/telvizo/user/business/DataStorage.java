package org.telvizo.user.business;

import org.telvizo.business.exception.BusinessException;

/**
 * Service to access the security data storage: a unit of work and its services.
 */
public interface DataStorage {

    /**
     * Opens the resources of a unit of work and begins its transaction.
     * @param username the user working.
     */
    void openResources(String username) throws BusinessException;

    /**
     * Closes the resources.
     */
    void closeResources() throws BusinessException;

    /**
     * Connects the resources again and begins a transaction.
     */
    void connectResources() throws BusinessException;

    /**
     * Disconnects the resources.
     */
    void disconnectResources() throws BusinessException;

    /**
     * Commits the transaction.
     */
    void commit() throws BusinessException;

    /**
     * Rolls back the transaction.
     */
    void abort() throws BusinessException;

    /**
     * Returns the user service.
     */
    UserService getUserService() throws BusinessException;

    /**
     * Returns the role service.
     */
    RoleService getRoleService() throws BusinessException;
}
