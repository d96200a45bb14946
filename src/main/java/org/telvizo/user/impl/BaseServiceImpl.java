package org.telvizo.user.impl;

import javax.persistence.EntityManager;

import org.telvizo.business.exception.BusinessException;
import org.telvizo.user.business.BaseService;
import org.telvizo.user.business.DataStorage;

/**
 *
 * @see org.telvizo.user.business.BaseService
 */
public class BaseServiceImpl implements BaseService {
    /**
     * The data storage.
     */
    private DataStorageImpl dataStorage = null;
                
    /**
     * Class constructor. Set the data storage.
     *
     * @param baseStorage data storage.
     */
    public BaseServiceImpl(final DataStorage baseStorage) {
    	
        setDataStorage(baseStorage);
    }
    
    /**
     * Returns the data storage.
     *
     * @return Returns the dataStorage.
     * @see org.telvizo.user.business.BaseService#getDataStorage()
     */
    public DataStorage getDataStorage() {
        return dataStorage;
    }

    /**
     * Sets the data storage.
     *
     * @param dataStorage
     *            The dataStorage to set.
     */
    private void setDataStorage(final DataStorage dataStorage) {
        // The cast ties every service to DataStorageImpl. Any other DataStorage passed to the
        // constructor fails here with ClassCastException. A null passes the cast and fails only on
        // the first getUserConnection call.
        this.dataStorage = (DataStorageImpl) dataStorage;
    }
    
    public EntityManager getUserConnection() throws BusinessException {
    	return ((DataStorageImpl) getDataStorage()).getUserConnection();
    }
}
