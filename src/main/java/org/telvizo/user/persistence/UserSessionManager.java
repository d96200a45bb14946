package org.telvizo.user.persistence;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Session manager of the user database: one entity manager a unit of work,
 * made by one entity manager factory for the persistence unit.
 */
public class UserSessionManager implements SessionManager {

    /**
     * One factory for all instances, built lazily on first use; synchronized so concurrent first
     * calls build only one.
     */
    private static EntityManagerFactory factory;

    private EntityManager connection;

    private static synchronized EntityManagerFactory getFactory() {
        if (factory == null) {
            factory = Persistence.createEntityManagerFactory("security");
        }
        return factory;
    }

    public EntityManager getConnection() {
        return connection;
    }

    public void openResources() {
        connectResources();
    }

    public void connectResources() {
        // An open manager is kept, so opening twice reuses it.
        if (connection == null || !connection.isOpen()) {
            connection = getFactory().createEntityManager();
        }
    }

    public void disconnectResources() {
        // Same as closing: connecting afterwards makes a new manager, and entities read before
        // stay detached.
        closeResources();
    }

    public void closeResources() {
        if (connection != null && connection.isOpen()) {
            connection.close();
        }
        connection = null;
    }
}
