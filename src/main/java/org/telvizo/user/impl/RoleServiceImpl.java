/*
 * Translates between the public Role and User beans and their database DTOs, and runs role queries
 * and changes through RoleDAO. Reads fetch DTOs with the storage's current entity manager and
 * convert them with convertRole, which copies each role's users one level deep. update and delete
 * go the other way through convertToRole, which starts from the stored role and reloads its users
 * by id before the DAO call. Each method asks getUserConnection for the entity manager anew, so
 * all work shares whatever transaction the storage has open.
 */
package org.telvizo.user.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.persistence.NoResultException;

import org.telvizo.business.exception.BusinessException;
import org.telvizo.user.Role;
import org.telvizo.user.User;
import org.telvizo.user.business.DataStorage;
import org.telvizo.user.business.RoleService;
import org.telvizo.user.userdb.dao.RoleDAO;
import org.telvizo.user.userdb.dao.UserDAO;

/**
 *
 *
 * @see org.telvizo.user.business.RoleService
 */
public class RoleServiceImpl extends BaseServiceImpl implements RoleService {

    RoleDAO roleDAO = null;

    /**
     * Default constructor.
     *
     * @param dataStorage the data storage to set.
     */
    public RoleServiceImpl(final DataStorage dataStorage) {
        super(dataStorage);
        roleDAO = new RoleDAO();
    }

    /**
     * Returns null for null input. Users are copied with their scalar fields but not their roles,
     * so conversion stops at one level instead of walking role-user links back and forth. A null
     * user collection becomes an empty list, so the result always has a non-null users list.
     */
    protected Role convertRole(org.telvizo.user.userdb.dto.Role role) {
 
        if (role == null) {
    	
    		return null;
    		
    	}
    	
    	Role newRole = new Role();
    	newRole.setDescription(role.getDescription());
    	newRole.setRole(role.getRole());
    	newRole.setRoleId(role.getRoleId());
    	newRole.setDefaultRole(role.getDefaultRole());
    	    	
    	List<User> users = new ArrayList<User>();
    	Collection<org.telvizo.user.userdb.dto.User> roleUsers = role.getUsers();    	
		if (roleUsers != null) {			
	    	Iterator<org.telvizo.user.userdb.dto.User> it = roleUsers.iterator();
	    	while (it.hasNext()) {
	    		org.telvizo.user.userdb.dto.User userUser = it.next();    		
	    		User user = new User();
	    		user.setEmail(userUser.getEmail());
	    		user.setEnabled(userUser.getEnabled());
	    		user.setFax(userUser.getFax());
	    		user.setFirstName(userUser.getFirstName());
	    		user.setNotes(userUser.getNotes());
	    		user.setPassword(userUser.getPassword());
	    		user.setPhone(userUser.getPhone());
	    		user.setRegistrationDate(userUser.getRegistrationDate());   	
	    		user.setSurname(userUser.getSurname());
	    		user.setUserId(userUser.getUserId());
	    		user.setUsername(userUser.getUsername());
	    		users.add(user);
	    	}
	    	newRole.setUsers(users);
		}
		else {
			newRole.setUsers(new ArrayList<User>());
		}
    	return newRole;    	
    }

    /**
     * A null DTO list gives an empty list. Order and length are kept, and a null element becomes a
     * null entry.
     */
    protected List<Role> convertRoles(List<org.telvizo.user.userdb.dto.Role> roles) {
		List<Role> roleList = new ArrayList<Role>();
		if (roles == null) {
			return roleList;
		}
	    Iterator<org.telvizo.user.userdb.dto.Role> it = roles.iterator();
	    while (it.hasNext()) {
	    	org.telvizo.user.userdb.dto.Role role = it.next();	    	
	    	roleList.add(convertRole(role));	    			
	    }    	
	    return roleList;    	
    }
    
    /**
     * Starts from what the DAO returns for the role id, so update and delete work on the stored
     * role. If the DAO throws NoResultException, a fresh DTO is used, and this method gives it no
     * id. Scalar fields are then overwritten from the bean.
     */
    protected org.telvizo.user.userdb.dto.Role convertToRole(Role role) throws BusinessException {
 
        if (role == null) {
    	
    		return null;
    		
    	}
    	
        org.telvizo.user.userdb.dto.Role newRole = null;
        
        try {
        	newRole = roleDAO.findById(role.getRoleId(), getUserConnection());
        }
        catch (NoResultException ex) {
        	newRole = new org.telvizo.user.userdb.dto.Role();
        }
    	
    	newRole.setDescription(role.getDescription());
    	newRole.setRole(role.getRole());
    	newRole.setDefaultRole(role.isDefaultRole());
    	    	
    	// The user list is rebuilt from the database with one UserDAO lookup per user id in the
    	// bean, so role.getUsers() must not be null here.
    	List<org.telvizo.user.userdb.dto.User> users = new ArrayList<org.telvizo.user.userdb.dto.User>();
		Iterator<User> it = role.getUsers().iterator();
		while (it.hasNext()) {
			User roleUser = it.next(); 
			UserDAO userDAO = new UserDAO();
	        org.telvizo.user.userdb.dto.User user = userDAO.findById(roleUser.getUserId(), getUserConnection());
			users.add(user);
		}
    	newRole.setUsers(users);
		
    	return newRole;    	
    }
    
	/**
	 * @see org.telvizo.user.business.RoleService#findAll()
     * @throws BusinessException 
	 */
	public List<Role> findAll() throws BusinessException {
		return convertRoles(roleDAO.findAll(getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.RoleService#findByRole(java.lang.String)
	 */
	public Role findByRole(final String roleStr) throws BusinessException {
	    // NoResultException from the DAO is caught, so an unknown role name yields null instead of
	    // an exception; create relies on that null.
	    Role role = null;
	    try {
	    	role = convertRole(roleDAO.findByRole(roleStr, getUserConnection()));
	    } catch(NoResultException ex) {
	    	
	    }
	    return role;
	}
	
	/**
	 * 
	 * @param user
	 * @return
	 * @throws BusinessException 
	 */
	public List<Role> findByUser(User user) throws BusinessException {
		// The user bean becomes its DTO through a UserServiceImpl on the same storage, so that
		// lookup uses the same entity manager.
		UserServiceImpl userServiceImpl = new UserServiceImpl(getDataStorage());		
		return convertRoles(roleDAO.findByUser(userServiceImpl.convertToUser(user), getUserConnection()));		
	}

	/**
	 * @see org.telvizo.user.business.RoleService#update(org.telvizo.user.Role)
	 */
	public void update(Role role) throws BusinessException {
		roleDAO.update(convertToRole(role), getUserConnection());
	}

	/**
	 * @see org.telvizo.user.business.RoleService#delete(org.telvizo.user.Role)
	 */
	public void delete(Role role) throws BusinessException {
		roleDAO.delete(convertToRole(role), getUserConnection());
	}
	
	/**
	 * @see org.telvizo.user.business.RoleService#create(org.telvizo.user.Role)
	 */
	public void create(Role role) throws BusinessException {
        if (role == null) {
            throw new IllegalArgumentException("Unable to create null Role");
        }
        try {
        	// A non-null lookup means the role name is taken. For example, creating a second role
        	// with an existing name throws BusinessException before anything is written.
        	if (findByRole(role.getRole()) != null) { 
        		throw new BusinessException("Role already exists");
        	}
        }
        catch (NoResultException ex) {
        	
        }
        // Only the scalar fields and id are copied; the bean's users are not attached to the new
        // role.
        org.telvizo.user.userdb.dto.Role newRole = 
        	new org.telvizo.user.userdb.dto.Role();
    	newRole.setDescription(role.getDescription());
    	newRole.setRole(role.getRole());
    	newRole.setRoleId(role.getRoleId());
    	newRole.setDefaultRole(role.isDefaultRole());            

    	roleDAO.create(newRole, getUserConnection());

	}

	/**
	 * Find by id.
	 * 
	 * @param id
	 * @return
	 */
	public Role findById(Long id) throws BusinessException  {
		return convertRole(roleDAO.findById(id, getUserConnection()));
	}
}
