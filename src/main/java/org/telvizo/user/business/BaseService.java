package org.telvizo.user.business;

/**
 * Base of the services of a data storage.
 */
public interface BaseService {

    /**
     * Returns the data storage the service works on.
     */
    DataStorage getDataStorage();
}
