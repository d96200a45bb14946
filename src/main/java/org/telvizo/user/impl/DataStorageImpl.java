/*
 * Wraps one session manager per instance and gives the user and role services its entity manager
 * and transaction control. openResources and connectResources delegate to the session manager,
 * then begin a transaction if one exists and is idle. commit and abort finish it only while it is
 * active. getUserService and getRoleService hand out new services that share this object, so their
 * DAO calls all go through the same session manager and its transaction.
 */
package org.telvizo.user.impl;

import java.io.FileNotFoundException;

import javax.naming.Context;
import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.telvizo.business.exception.BusinessException;
import org.telvizo.user.business.DataStorage;
import org.telvizo.user.business.RoleService;
import org.telvizo.user.business.UserService;
import org.telvizo.user.persistence.SessionManager;
import org.telvizo.user.persistence.UserSessionManager;

/**
 * Implementation of the service to access security data storage.
 *
 */
public class DataStorageImpl implements DataStorage {

    /**
     * Each DataStorageImpl owns its own session manager, and every connection and transaction call
     * below goes through it, so services built from this storage all reach the same manager.
     */
    private SessionManager userSession = new UserSessionManager();
    
    /**
     * Logger for this class
     */
    private static final Log log = LogFactory.getLog(DataStorageImpl.class);

    /**
     * Constructor.
     */
    public DataStorageImpl() {
    }

    /**
     * Constructor.
     * @param context
     * @throws FileNotFoundException 
     */
    public DataStorageImpl(final Context context) throws FileNotFoundException {
    }

    /**
     * Returns the entity manager of the user session.
     */
    public EntityManager getUserConnection() throws BusinessException {
    	return userSession.getConnection();
    }
    /**
     * @see org.telvizo.user.business.DataStorage#closeResources()
     */
    public void closeResources() throws BusinessException {
 		userSession.closeResources();
    }

    /**
     * @see org.telvizo.user.business.DataStorage#openResources(java.lang.String)
     */
    public void openResources(final String username) throws BusinessException {
     	userSession.openResources();
    	// The three checks guard against a missing entity manager or transaction. The isActive
    	// test keeps a second call from beginning a transaction that is already running, which JPA
    	// rejects with IllegalStateException.
    	if((userSession.getConnection() !=null) 
    			&& (userSession.getConnection().getTransaction() != null)&& (!userSession.getConnection().getTransaction().isActive())) {
     		userSession.getConnection().getTransaction().begin();
     	}
   }
 
    /**
     * @see org.telvizo.user.business.DataStorage#connectResources()
     */
    public void connectResources() throws BusinessException {
    	userSession.connectResources();
     	// Same guard as in openResources, applied after reconnecting.
     	if((userSession.getConnection() !=null) 
    			&& (userSession.getConnection().getTransaction() != null)&& (!userSession.getConnection().getTransaction().isActive())) {
     		userSession.getConnection().getTransaction().begin();
     	}
    }

    /**
     * @see org.telvizo.user.business.DataStorage#disconnectResources()
     */
    public void disconnectResources() throws BusinessException {
		userSession.disconnectResources();
    }
    
    /**
     * @see org.telvizo.user.business.DataStorage#commit()
     */
    public void commit() throws BusinessException {
    	// Only an active transaction is committed, so a commit with no running transaction, or a
    	// second commit, does nothing instead of failing.
    	if((userSession.getConnection() !=null) 
    			&& (userSession.getConnection().getTransaction() != null)&& (userSession.getConnection().getTransaction().isActive())) {
     		userSession.getConnection().getTransaction().commit();
     	}
    }
    
    /**
     * @see org.telvizo.user.business.DataStorage#abort()
     */
    public void abort() throws BusinessException {
       	if((userSession.getConnection() !=null) 
    			&& (userSession.getConnection().getTransaction() != null)&& (userSession.getConnection().getTransaction().isActive())) {
     		userSession.getConnection().getTransaction().rollback();
     	}
    }


	/**
	 * @see org.telvizo.user.business.DataStorage#getUserService()
	 */
	public UserService getUserService() throws BusinessException {
		// Each call builds a new service bound to this storage. The services reach the database
		// only through this storage's getUserConnection.
		return new UserServiceImpl(this);
	}
	
	public RoleService getRoleService() throws BusinessException {
		return new RoleServiceImpl(this);		
	}
}
