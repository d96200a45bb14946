package org.telvizo.user.persistence;

import javax.persistence.EntityManager;

/**
 * Manages the entity manager of a unit of work.
 */
public interface SessionManager {

    /**
     * Returns the entity manager, or null when none is open.
     */
    EntityManager getConnection();

    /**
     * Opens the entity manager.
     */
    void openResources();

    /**
     * Opens the entity manager again when none is open.
     */
    void connectResources();

    /**
     * Releases the entity manager.
     */
    void disconnectResources();

    /**
     * Closes the entity manager.
     */
    void closeResources();
}
